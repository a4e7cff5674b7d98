/*
 * Logging entry point whose track call ignores its tag and message.
 */
package vn.talrolor.golivestream.config

class DebugLog {
    companion object Logger{
        // No-op.
        fun track(tag: String,message:String?){
        }
    }
}
