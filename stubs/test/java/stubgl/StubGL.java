// Stand-in for the device's OpenGL ES 2.0 (a test source): a GL20 that draws nothing, compiles and
// links every shader, and hands out object ids, so that libGDX runs without a GPU.
package stubgl;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Compile and link status read 1 and GL_MAX_TEXTURE_SIZE reads 4096, while other shader, program
 * and integer queries read 0; flags and info logs come back false or empty, unlike a real driver,
 * and one counter from 1 numbers every generated or created object.
 */
public final class StubGL {
    private StubGL() {
    }

    public static GL20 create() {
        AtomicInteger ids = new AtomicInteger(1);
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, m, a) -> {
            String n = m.getName();
            switch (n) {
                case "glGetShaderiv":
                case "glGetProgramiv": {
                    int pname = (Integer) a[1];
                    ((IntBuffer) a[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                    return null;
                }
                case "glGetIntegerv":
                    ((IntBuffer) a[1]).put(0, (Integer) a[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                    return null;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == a[0];
                case "toString":
                    return "StubGL";
                default:
                    break;
            }
            Class<?> r = m.getReturnType();
            if (r == int.class) {
                return n.startsWith("glGen") || n.startsWith("glCreate") ? ids.getAndIncrement() : 0;
            }
            if (r == boolean.class) {
                return false;
            }
            if (r == float.class) {
                return 0f;
            }
            if (r == String.class) {
                return "";
            }
            return null;
        });
    }
}
