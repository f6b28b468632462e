/*
 * Loads and keeps the app's library and localization data as a process-wide singleton. init runs a
 * callback chain: it reads the stored indexer version from the user data source, fetches the
 * server's indexer record, downloads lib.json and localization.json when the server version is
 * newer, then parses both files and applies the saved or default language. Steps pass values
 * through Storage keys such as basePath, indexerVersion and selectedLocalization, and report
 * progress, completion or failure through InitCallback. Files come from the app files directory
 * when present, otherwise from the bundled assets of the same name. initInstance must run before
 * getInstance.
 */
package org.talvalio.piratebay.settings;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.GetIndexerResponse;
import org.talvalio.piratebay.data.source.UserDataSource;
import org.talvalio.piratebay.data.source.local.UserLocalDataSource;
import org.talvalio.piratebay.net.Downloader;
import org.talvalio.piratebay.settings.lib.Library;
import org.talvalio.piratebay.storage.Storage;

public class Settings {
    public static final String STATE_COMPARE_VERSION = "compareVersion";
    public static final String STATE_SETTINGS_REQUIRE_UPGRADE = "settingsRequireUpgrade";
    public static final String STATE_SETTINGS_READY = "settingsReady";
    /**
     * Has the same string value as STATE_SETTINGS_READY, so the two compare equal.
     */
    public static final String STATE_COMPLETE = "settingsReady";
    private static final String LOG_TAG = "pbSettings";

    private static Settings instance = null;

    private Library library;
    private Localization localization = null;
    private InitCallback initCallback = null;
    private Context context;
    private ApiProvider apiProvider;
    private UserLocalDataSource userSource;

    private Settings (Context context) {
        this.context = context;
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * Throws until initInstance has run; instance returns null in that case instead.
     */
    public static Settings getInstance() throws Exception {
        if (instance == null) {
            throw new Exception("Instance must be inited");
        }
        return instance;
    }

    public static Settings instance() {
        return instance;
    }

    public static void clearInstance() {
        Settings.instance = null;
    }

    /**
     * The first context is kept; later calls do nothing until clearInstance resets the field.
     */
    public static void initInstance(@NonNull Context context) {
        if (Settings.instance == null) {
            Settings.instance = new Settings(context);
        }
    }

    public interface InitCallback {
        void onState(String state);
        void onComplete();
        void onFail();
    }

    /**
     * The callback must be non-null, because loadLibAndLocalization calls onComplete on it without
     * a check.
     */
    public void init(InitCallback callback) {
        this.initCallback = callback;
        Log.d(LOG_TAG, "initCallback");
        initLocalIndexerVersion();
    }

    public Library getLibrary () {
        // Lazily parsed from the downloaded file or the bundled asset, whichever getFileContent
        // finds.
        if (this.library == null) {
            this.library = Library.initFromJson(this.getFileContent("lib.json"));
        }
        return this.library;
    }

    /**
     * Lazy load applies the language that loadLibAndLocalization saved under
     * "selectedLocalization", or the device's default language before one is saved.
     */
    public Localization getLocalization () {
        if (this.localization == null) {
            this.localization = Localization.initFromJson(this.getFileContent("localization.json"));
            String selectedLanguage = Storage.load(this.getContext(), "selectedLocalization", getDefaultLang());
            this.localization.changeLanguage(selectedLanguage);
        }
        return this.localization;
    }

    private void initLocalIndexerVersion () {
        userSource = UserLocalDataSource.getInstance(this.getContext());

        Log.d(LOG_TAG, "start getIndexer");

        userSource.getIndexerVersion(new UserDataSource.LoadFieldCallback() {
            @Override
            public void onDataLoaded(String value) {
                Log.d(LOG_TAG, "indexer onDataLoaded");
                // A value that is not a decimal integer makes parseInt throw
                // NumberFormatException. It is saved as an Integer because compareIndexerVersion
                // casts the loaded value back to Integer.
                Storage.save(getContext(), "indexerVersion", Integer.parseInt(value));
                compareIndexerVersion();
            }

            @Override
            public void onDataNotAvailable() {
                Log.d(LOG_TAG, "indexer onDataNotAvailable");
                onFail();
            }
        });
    }

    private void onFail () {
        Log.d("Settings", "error");
        if (initCallback != null) {
            initCallback.onFail();
        }
    }

    private void onState (String state) {
        if (initCallback != null) {
            initCallback.onState(state);
        }
    }

    private void compareIndexerVersion() {
        onState(STATE_COMPARE_VERSION);

        Log.d(LOG_TAG, "indexer compareIndexerVersion");
        apiProvider = ApiProvider.instance(context);
        apiProvider.getIndexer(new ApiProvider.GetIndexerCallback() {
            @Override
            public void onRequestComplete(GetIndexerResponse response) {
                Context context = getContext();
                Integer localIndexerVersion = (Integer) Storage.load(context, "indexerVersion");

                // Base path and version are required; the lib and localization paths are saved
                // without a check.
                if (response.getBasePath() == null || response.getVersion() == null) {
                    onFail();
                    return;
                }

                Storage.save(context, "basePath", response.getBasePath());
                Storage.save(context, "relativeLibPath", response.getLibPath());
                Storage.save(context, "relativeLocalizationPath", response.getLocalizationPath());

                Log.d(LOG_TAG, "Settings.Init:basePath:" + response.getBasePath());
                Log.d(LOG_TAG, "Settings.Init:libPath:" + response.getLibPath());
                Log.d(LOG_TAG, "Settings.Init:localizationPath:" + response.getLocalizationPath());
                Log.d(LOG_TAG, "Settings.Init:version:" + response.getVersion());
                Log.d(LOG_TAG, "Settings.Init:version:" + response.getCurrentStoreVersion());
                Log.d(LOG_TAG, "Settings.Init:version:" + response.getMinStableVersion());
                Log.d(LOG_TAG, "Settings.Init:build version:" + 32);

                // 32 is the build number this code compares against. Example: store version 33
                // with minimum stable 30 flags only an optional update; a minimum stable of 33
                // also forces one.
                if(response.getCurrentStoreVersion() > 32) {
                    App.updateVersionState().setUpdateRequired(true);
                }

                if(response.getMinStableVersion() > 32) {
                    App.updateVersionState().setForceUpdateRequired(true);
                }

                // Example: local 4 and server 5 start the download; a local version equal to or
                // above the server's loads the files already present.
                if (localIndexerVersion < response.getVersion()) {
                    Log.d(LOG_TAG, "Settings.Init RequireUpdate " + localIndexerVersion + " : " + response.getVersion());
                    onState(STATE_SETTINGS_REQUIRE_UPGRADE);
                    updateLibAndLocalization(response.getVersion());
                } else {
                    loadLibAndLocalization();
                }
            }

            @Override
            public void onDataNotAvailable() {
                Log.d(LOG_TAG, "compareIndexerVersion:onDataNotAvailable");
                onFail();
            }

            @Override
            public void onErrorResponse(String errorMessage) {
                Log.d(LOG_TAG, "compareIndexerVersion:onErrorResponse" + errorMessage);
                onFail();
            }
        });
    }

    private void updateLibAndLocalization (final Integer newVersion) {
        Context context = getContext();

        String basePath = (String) Storage.load(context, "basePath");
        // Each URL is the stored base path followed by the stored relative path, with no separator
        // added.
        String libUrl = basePath + Storage.load(context, "relativeLibPath");
        String localizationUrl = basePath + Storage.load(context, "relativeLocalizationPath");

        Downloader downloader = new Downloader(context);
        Log.d(LOG_TAG, "downloader start");
        // Local names are bare file names, the same ones getFileContent later looks for in the
        // files directory.
        downloader.addToDownload(libUrl, "lib.json");
        downloader.addToDownload(localizationUrl, "localization.json");
        downloader.start(new Downloader.DownloadCallback() {
            @Override
            public void onComplete() {
                Log.d("Settings", "Files uploading complete");
                // The new version is saved only after both files are written, so a failed download
                // keeps the old version and the next init compares again.
                UserLocalDataSource.getInstance(getContext()).saveIndexerVersion(newVersion);
                Storage.save(getContext(), "indexerVersion", newVersion);
                loadLibAndLocalization();
            }

            @Override
            public void onError() {
                Log.d("Settings", "Something error");
                onFail();
            }
        });
    }

    private void loadLibAndLocalization () {
        Log.d(LOG_TAG, "loadLibAndLocalization");

        // Reported before the files are parsed, not after.
        onState(STATE_SETTINGS_READY);

        // Reassigning both fields replaces any copies loaded lazily before, so the getters return
        // the new data.
        library = Library.initFromJson(this.getFileContent("lib.json"));
        localization = Localization.initFromJson(this.getFileContent("localization.json"));

        try {
            final Context context = this.getContext();
            UserLocalDataSource userSource = UserLocalDataSource.getInstance(context);
            userSource.getLanguage(new UserDataSource.LoadFieldCallback() {
                @Override
                public void onDataLoaded(String value) {
                    // Also saved to Storage, so a later lazy reload in getLocalization applies the
                    // same language.
                    Storage.save(context, "selectedLocalization", value);
                    localization.changeLanguage(value);
                    initCallback.onComplete();
                }

                @Override
                public void onDataNotAvailable() {
                    Storage.save(context, "selectedLocalization", getDefaultLang());
                    localization.changeLanguage(getDefaultLang());
                    initCallback.onComplete();
                }
            });
        } catch (Exception e) {
            // If getting the data source or starting the lookup throws, init still completes, with
            // the localization left in its initial English.
            initCallback.onComplete();
        }
    }

    private String getFileContent(String filename) {
        Log.d(LOG_TAG, "getFileContent from `" + filename + "`");
        // The files directory holds downloaded copies; without one the bundled asset is read
        // instead.
        String path = this.getContext().getFilesDir() + "/" + filename;
        File file = new File(path);

        String content = null;
        if (!file.exists()) {
            content = this.getFromAssets(filename);
        }else{
            try {
                FileInputStream fis  = this.getContext().openFileInput(filename);
                StringBuilder sb = new StringBuilder();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
                    String line = null;

                    // Each line is appended with a trailing newline, so a file that does not end
                    // in one gains it.
                    while((line = reader.readLine()) != null){
                        sb.append(line).append("\n");
                    }
                    fis.close();
                }  catch (OutOfMemoryError om) {
                    om.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A read error after opening keeps whatever was read so far; a missing file leaves
                // content null.
                content = sb.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Log.d("contentJson",content );
        }

        return content;
    }

    private String getFromAssets (String filename) {
        AssetManager am = this.getContext().getAssets();
        byte[] buffer = null;
        try {
            InputStream is = am.open(filename);
            // available is taken as the whole asset size, the bytes are read in a single call, and
            // they are decoded with the platform default charset.
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new String(buffer);
    }

    private String getDefaultLang () {
        String localizationRU = Localization.Langs.LANG_RU;

        try {
            String deviceLang = Locale.getDefault().getLanguage();
            // Example: a device language of ru selects Russian; any other language, or an
            // exception, gives English.
            if (deviceLang.hashCode() == localizationRU.hashCode()) {
                return localizationRU;
            }
        } catch (Exception e) {
            return Localization.Langs.LANG_EN;
        }
        return Localization.Langs.LANG_EN;
    }

    /**
     * Saves the choice through the user data source and applies it to the current localization,
     * loading that first if none is loaded.
     */
    public void setLanguage(String lang) {
        Context context = getContext();
        UserLocalDataSource userSource = UserLocalDataSource.getInstance(context);

        userSource.saveLanguage(lang);
        getLocalization().changeLanguage(lang);
    }


}
