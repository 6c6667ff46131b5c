/*
 * Loads one user's avatar bytes off the UI thread through AvatarClass.getBytesUserAvatar and
 * passes them, together with the login, to the listener on the UI thread. setListener must be
 * called before the task finishes, because onPostExecute calls the listener directly.
 */
package com.mimero.crypviser.cvcore.vcard;

import android.os.AsyncTask;

/**
 * Для получения аватарки конкретного пользователя
 */
public class gettingAvatarUser extends AsyncTask<Void,Void,byte[]> {

    private String loginUser;

    public interface gettingAvatarListener{
        void getAvatarUser(byte[] avatar, String loginUser);
    }

    private gettingAvatarListener listener;

    public gettingAvatarUser(String loginUser){
        this.loginUser = loginUser;
    }

    public void setListener(gettingAvatarListener gettingAvatarListener){
        this.listener = gettingAvatarListener;
    }

    /**
     * @return avatar
     */
    @Override
    protected byte[] doInBackground(Void... params) {
        return AvatarClass.getBytesUserAvatar(loginUser);
    }

    @Override
    protected void onPostExecute(byte[] avatar) {
        super.onPostExecute(avatar);
        listener.getAvatarUser(avatar, loginUser);
    }
}
