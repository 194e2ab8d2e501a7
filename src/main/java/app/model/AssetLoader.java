package app.model;

import manager.AssetManager;

import render.Texture;

public interface AssetLoader {
    Texture load(String name);

    class DefaultAssetLoader implements AssetLoader {
        public final AssetManager manager;

        public DefaultAssetLoader(AssetManager manager) {
            this.manager = manager;
        }

        @Override
        public Texture load(String fullname) {
            return manager.x(fullname, Texture.class);
        }
    }

}
