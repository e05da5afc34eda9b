/*
 * Keeps a stack of fragments for one activity that any code holding the wrapped context can reach.
 * wrapContext builds a StackContext around a base context. The StackContext owns one
 * ContextWrapperUtils and returns it for a custom service name, and from looks it up through
 * getSystemService. push moves a fragment to the top, peek reads the top, and backPressed forwards
 * to the activity.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Iterator;

import collection.RecentStack;

public final class ContextWrapperUtils {
    private final AppCompatActivity activity;
    private final RecentStack<Fragment> fragments = new RecentStack<>();

    public static ContextWrapperUtils from(@NonNull Context context) {
        return StackContext.getBackStack(context);
    }

    @NonNull
    public static Context wrapContext(@NonNull Context base, @NonNull AppCompatActivity activity) {
        return new StackContext(base, activity);
    }

    public void push(@NonNull Fragment fragment) {
        // Removing the fragment first keeps each one in the stack at most once: pushing A, B, then
        // A again leaves B below A.
        remove(fragment);
        fragments.append(fragment);
    }

    @Nullable
    public Fragment peek() {
        // An empty stack gives null without calling last.
        return fragments.size() < 1 ? null : fragments.last();
    }

    public void backPressed() {
        activity.onBackPressed();
    }

    public void remove(@Nullable Fragment fragment) {
        synchronized (this) {
            if (fragment == null) {
                return;
            }

            // Matches by identity and stops at the first match, which is enough because push keeps
            // each fragment in the stack only once.
            for (Iterator<Fragment> iterator = fragments.iterator();iterator.hasNext();) {
                if (iterator.next() == fragment) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private ContextWrapperUtils(AppCompatActivity activity) {
        this.activity = activity;
    }

    // Exposes the fragment stack as a system service of the wrapped context.
    static final class StackContext extends ContextWrapper {
        private final ContextWrapperUtils stack;

        StackContext(Context base, AppCompatActivity activity) {
            super(base);
            stack = new ContextWrapperUtils(activity);
        }

        @Nullable
        public static ContextWrapperUtils getBackStack(Context context) {
            return (ContextWrapperUtils) context.getSystemService("COM.EXAMPLE.FRAGMENT_COMPAT_SERVICE");
        }

        @Override
        public Object getSystemService(String name) {
            // Case-sensitive match on the same string that getBackStack passes. Any other name
            // goes on to the base context.
            if ("COM.EXAMPLE.FRAGMENT_COMPAT_SERVICE".equals(name)) {
                return stack;
            }
            return super.getSystemService(name);
        }
    }
}
