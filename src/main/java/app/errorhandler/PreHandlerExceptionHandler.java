/*
 * Forwards an error to the handler returned by Thread.getUncaughtExceptionPreHandler, and only on
 * API levels 26 and 27. The method is found by reflection once and cached in a volatile field.
 * Until the lookup runs, that field holds the instance itself as a marker, so each later call
 * reuses the cached result.
 */
package app.errorhandler;

import android.os.Build;

import d5.z_2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import n4.a_2;
import n4.g_2;

/**
 * Passes errors to the platform's uncaught exception pre-handler on API 26 and 27.
 */
public final class PreHandlerExceptionHandler extends a_2 implements z_2 {

    public PreHandlerExceptionHandler() {
        super(z_2.b);
    }

    @Override
    public void o(g_2 context, Throwable error) throws IllegalAccessException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            final Method method = findPreHandler();
            final Object handler = method != null ? method.invoke(null) : null;
            // A null or non-handler result from invoke leaves preHandler null, so the error is
            // then not passed on.
            final Thread.UncaughtExceptionHandler preHandler = handler instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) handler : null;

            if (preHandler != null) {
                preHandler.uncaughtException(Thread.currentThread(), error);
            }
        }
    }

    // holds this until the lookup has run, then the found method or null
    private volatile Object _preHandler = this;

    /**
     * Looks up the public static Thread.getUncaughtExceptionPreHandler once and caches the result.
     */
    private Method findPreHandler() {
        Object ret = _preHandler;

        // Any value other than this, a cached null included, means the lookup already ran, so a
        // failed lookup is not retried.
        if (ret != this) {
            return (Method) ret;
        }

        try {
            final Method method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            final boolean isPublic = Modifier.isPublic(method.getModifiers());
            final boolean isStatic = Modifier.isStatic(method.getModifiers());

            // A method that is not both public and static is cached as null, so o never invokes
            // it.
            ret = (isPublic && isStatic) ? method : null;

        } catch (Throwable error) {
            ret = null;
        }

        _preHandler = ret;

        return (Method) ret;
    }

}
