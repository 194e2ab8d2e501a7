package font;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.files.FileHandle;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

public class FontLoader extends SynchronousAssetLoader<FreeTypeFontGenerator, FontLoader.FontParameter> {

    public FontLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, FontParameter parameter) {
        // Returns null rather than an empty collection, so callers must handle a null dependency
        // list.
        return null; // Fonts do not have dependencies
    }

    @Override
    public FreeTypeFontGenerator load(AssetManager manager, String fileName, FileHandle file, FontParameter parameter) {
        // The extension check is case-sensitive. Only "gen" files open the font file beside them,
        // named without the ".gen"; every other file is handed to the generator as a file.
        if(file.extension().equals("gen")){
            return new FreeTypeFontGenerator(file.sibling(file.nameWithoutExtension()));
        }else {
            return new FreeTypeFontGenerator(file);
        }
    }

    public static class FontParameter extends AssetLoaderParameters<FreeTypeFontGenerator> {}
}
