/*
 * Fans each log call out to a set of Tree sinks. Each static level method calls FOREST_TREE, which
 * loops over the volatile trees array and gives the same message and arguments to every Tree in
 * it. Because trees starts as EMPTY_TREES, a call does nothing while that array is empty.
 */
package logging.core;

import java.util.ArrayList;
import java.util.List;

public final class Logger {

    public abstract static class Tree {
        /**
         * Per-thread storage, so each thread sees only the tag it set itself.
         */
        final ThreadLocal<String> tag = new ThreadLocal<>();

        public abstract void d(String str, Object... objArr);

        public abstract void e(String str, Object... objArr);

        public abstract void i(String str, Object... objArr);

        public abstract void v(String str, Object... objArr);

        public abstract void w(String str, Object... objArr);
    }

    private static final Tree[] EMPTY_TREES = new Tree[0];
    // Forwards each call to every tree in trees.
    private static final Tree FOREST_TREE = new Tree() {
        @Override
        public void v(String str, Object... objArr) {
            // The array expression is read once when the loop starts, so swapping trees on another
            // thread affects the next call and never the set being looped over.
            for (Tree tree : Logger.trees) {
                tree.v(str, objArr);
            }
        }

        @Override
        public void d(String str, Object... objArr) {
            for (Tree tree : Logger.trees) {
                tree.d(str, objArr);
            }
        }

        @Override
        public void i(String str, Object... objArr) {
            for (Tree tree : Logger.trees) {
                tree.i(str, objArr);
            }
        }

        @Override
        public void w(String str, Object... objArr) {
            for (Tree tree : Logger.trees) {
                tree.w(str, objArr);
            }
        }

        @Override
        public void e(String str, Object... objArr) {
            for (Tree tree : Logger.trees) {
                tree.e(str, objArr);
            }
        }
    };
    private static final List<Tree> FOREST = new ArrayList<>();
    /**
     * Volatile so that a newly assigned array is seen by every thread; the loops read it without
     * locking, so it should be replaced as a whole array and not changed in place.
     */
    static volatile Tree[] trees = EMPTY_TREES;

    public static void v(String str, Object... objArr) {
        FOREST_TREE.v(str, objArr);
    }

    public static void d(String str, Object... objArr) {
        FOREST_TREE.d(str, objArr);
    }

    public static void i(String str, Object... objArr) {
        FOREST_TREE.i(str, objArr);
    }

    public static void w(String str, Object... objArr) {
        FOREST_TREE.w(str, objArr);
    }

    public static void e(String str, Object... objArr) {
        FOREST_TREE.e(str, objArr);
    }
}
