/*
 * Lets callers get a Texture by name; the default implementation returns an already loaded texture
 * from its AssetManager, which throws if that name is not loaded.
 */
package app.model;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.graphics.Texture;

public interface AssetLoader {
    Texture load(String name);

    class DefaultAssetLoader implements AssetLoader {
        public final AssetManager manager;

        public DefaultAssetLoader(AssetManager manager) {
            this.manager = manager;
        }

        @Override
        public Texture load(String fullname) {
            return manager.get(fullname, Texture.class);
        }
    }

}
