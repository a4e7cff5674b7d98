/*
 * Opens the stored category in MainActivity. The cast relies on the caller having matched that
 * activity by class name.
 */
package vn.galnodex.ntvgo.activity;

class OpenVideoMainTask implements Runnable {
    final FinishAndOpenVideoTask this$0;

    OpenVideoMainTask(FinishAndOpenVideoTask this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        ((MainActivity) this$0.activity).openCategory(this$0.category);
    }
}
