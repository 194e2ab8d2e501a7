package font;

import assets.AssetDescriptor;
import assets.AssetLoaderParameters;
import assets.AssetManager;

import loaders.FileResolver;
import loaders.SynchronousLoader;

import utils.Stage;

import files.TextFile;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

public class FontLoader extends SynchronousLoader<FreeTypeFontGenerator, FontLoader.FontParameter> {

    public FontLoader(FileResolver resolver) {
        super(resolver);
    }

    @Override
    public Stage<AssetDescriptor> getDependencies(String fileName, TextFile file, FontParameter parameter) {
        // Returns null rather than an empty collection, so callers must handle a null dependency
        // list.
        return null; // Fonts do not have dependencies
    }

    @Override
    public FreeTypeFontGenerator load(AssetManager manager, String fileName, TextFile file, FontParameter parameter) {
        // The extension check is case-sensitive. Only "gen" files go through readBytes on their
        // own path; every other file is handed to the generator as a file.
        if(file.extension().equals("gen")){
            return new FreeTypeFontGenerator(file.readBytes(file.path()));
        }else {
            return new FreeTypeFontGenerator(file);
        }
    }

    public static class FontParameter extends AssetLoaderParameters<FreeTypeFontGenerator> {}
}
