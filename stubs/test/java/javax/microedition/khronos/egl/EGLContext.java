// Stand-in for javax.microedition.khronos.egl.EGLContext, the device's EGL (a test source: it comes
// before android-all on the test class path). Robolectric has no EGL; libGDX's Android backend only
// needs eglChooseConfig to report one config.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, m, a) -> {
                switch (m.getName()) {
                    // Reports one matching config but leaves the configs array unfilled, unlike
                    // real EGL.
                    case "eglChooseConfig":
                        if (a[4] != null) {
                            ((int[]) a[4])[0] = 1;
                        }
                        return true;
                    case "eglGetError":
                        return EGL10.EGL_SUCCESS;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == a[0];
                    case "toString":
                        return "StubEGL";
                    default:
                        // Every other call does nothing and gives false or null, unlike Android's
                        // native EGL.
                        return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
