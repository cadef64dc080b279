package ru.drarilix.multiversion;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.huawei.hms.hatool.g0;

import java.io.File;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.multiversion.database.DatabaseParams;

/**
 * Process-wide state. context must be set before any method here runs, except
 * getVersionForVersionCode.
 */
public abstract class Globals {

    public static Context context;
    /** The application (AppModule); typed by its base so this class builds without the app module. */
    public static Application contextApp;
    public static DatabaseParams CurrentDatabase;
    /** The running MainForm of either edition. */
    public static Activity mainForm;
    public static final g0 eventFullLoadOrUpdateCompleted = new g0(8);
    public static final g0 eventOrderStatusesChanged = new g0(8);
    public static boolean debugMode = false;

    /** The empty reference id (all zeros, as MainForm gives a new selling point). */
    public static final String NULL_ID = "00000000-0000-0000-0000-000000000000";
    public static final String BADGE_DETECTED = "ru.drarilix.non_send_doc";

    /**
     * Empty string when the package info cannot be found.
     */
    public static String getPackageVersion() {
        try {
            return Globals.context.getPackageManager().getPackageInfo(Globals.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }

    /**
     * 0 when the package info cannot be found.
     */
    public static int getPackageVersionCode() {
        int ver = 0;
        try {
            ver = Globals.context.getPackageManager().getPackageInfo(Globals.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return ver;
    }

    /**
     * Needs mounted external storage, otherwise throws MessageException. Every call deletes the
     * files already in Temp, so temp files from earlier calls are gone. Non-empty subdirectories
     * stay.
     */
    public static String getTempDir() throws MessageException {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            throw new MessageException(Globals.context.getString(R.string.msgNoSdCard));
        }
        File f = Globals.context.getExternalFilesDir(null);
        if (f == null) {
            throw new MessageException(Globals.context.getString(R.string.msgNoSdCard));
        }
        String tempDir = f.getAbsolutePath() + "/Temp";
        f = new File(tempDir);
        f.mkdirs();
        // чистим от временных файлов
        for (File c : f.listFiles()) {
            try {
                c.delete();
            } catch (Exception ignored) {
            }
        }
        return tempDir;
    }

    /**
     * Example: 15 gives "5.1"; 0 to 8 give ""; anything above 29, or negative, gives "5.5".
     */
    public static String getVersionForVersionCode(int version) {
        switch (version) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return "";
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return "5.0";
            case 14:
            case 15:
            case 16:
                return "5.1";
            case 17:
                return "5.2";
            case 18:
            case 19:
                return "5.3";
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                return "5.4";
            default:
                return "5.5";
        }
    }

    /**
     * The name is saved as current even if opening fails; the error is only shown. Returns false
     * when the database belongs to another versioned package: the current form is finished and
     * that package's MainForm is started.
     */
    public static boolean selectDatabase(String name) {
        CurrentDatabase = DatabaseParams.getParamsByName(name);
        try {
            CurrentDatabase.OpenDatabase();
        } catch (Exception e) {
            Log.alertError(mainForm, e.getMessage());
        }
        SharedPreferences.Editor preferences = Globals.context.getSharedPreferences("Global", 0).edit();
        preferences.putString("CurrentDatabaseName", CurrentDatabase.toString());
        preferences.commit();
        String curVersion = mainForm.getClass().getPackage().getName().replace(".app", "");
        String curVerPackage = CurrentDatabase.getVersion();
        if (curVerPackage.length() == 0) {
            curVerPackage = getPackageVersion();
        }
        // An empty database version falls back to the app version. Example: version "5.5" gives
        // "ru.belrorex", compared with MainForm's package minus ".app".
        curVerPackage = getEditionPackage(curVerPackage);
        if (!curVersion.equals(curVerPackage)) {
            mainForm.finish();
            Intent intent = new Intent();
            try {
                intent.setClass(Globals.context, Class.forName(curVerPackage + ".app.MainForm"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Globals.context.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * The package of the edition that serves a database version: "5.5" is ru.belrorex, every
     * earlier version (5.4 and before, or none) is ru.pelsatro. Used wherever a class of the
     * database's edition is looked up by name, e.g. getEditionPackage("5.4") + ".app.MainForm".
     */
    public static String getEditionPackage(String version) {
        return "5.5".equals(version) ? "ru.belrorex" : "ru.pelsatro";
    }

}
