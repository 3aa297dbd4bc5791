package app.config.sync;

import ia.AppContext;

import java.io.InputStream;

import app.download.ServerUrls;
import onlineconfig.AbstractConfigSource;

public class FontConfigSource extends AbstractConfigSource {
    @Override
    protected String getAssetName() {
        return "config/font_lib.db";
    }

    @Override
    protected String getOnlineUrl() {
        return ServerUrls.baseUrl + getAssetName();
    }

    @Override
    protected String getCachePath() {
        // The font library is cached in the app's database directory rather than under the root
        // path.
        return AppContext.getInstance().getContext().getDatabasePath("font_lib.db").getAbsolutePath();
    }

    @Override
    protected FontLibrary parseConfig(InputStream source) {
        return new FontLibrary();
    }
}
