/*
 * Wipes the app's local data on a background thread and sends the user to sign-in. onPreExecute
 * shows a non-cancellable progress dialog, doInBackground clears the default SharedPreferences and
 * deletes the whole app data directory, and onPostExecute closes the dialog, shows a toast and
 * starts SignInActivity. The Context passed in must be able to host a dialog, which normally means
 * an Activity.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.torlarex.teleconsole.controller.AppController;
import com.torlarex.teleconsole.controller.login.SignInActivity;

import java.io.File;

public class ClearApplicationData extends AsyncTask<Void, String, String> {

    ProgressDialog mDialog;
    Context mContext;

    public ClearApplicationData(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mDialog = new ProgressDialog(mContext);
        mDialog.setMessage("Data is clearing...");
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Clears the application's default preferences; apply writes the change asynchronously.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).edit().clear();

        editor.clear();
        editor.apply();
        File cacheDir = mContext.getCacheDir();
        // The parent of the cache directory is the app's private data directory, so everything
        // under it, including databases and files, is deleted.
        File appDir = new File(cacheDir.getParent());
        deleteRecursive(appDir);


        return "";
    }

    @Override
    protected void onPostExecute(String result) {

        mDialog.dismiss();
        Toast.makeText(mContext, "Data is cleared.", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(mContext, SignInActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete cannot remove
     * a non-empty directory.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

}
