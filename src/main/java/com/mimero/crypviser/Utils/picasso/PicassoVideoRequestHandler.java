/*
 * Lets Picasso load images for URIs with the video scheme: canHandleRequest picks those requests,
 * and load decodes a frame from the local video file at the URI path and returns it as loaded from
 * disk.
 */
package com.mimero.crypviser.Utils.picasso;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class PicassoVideoRequestHandler extends RequestHandler {

  public static final String SCHEME_VIDEO = "video";


  @Override public boolean canHandleRequest(Request data) {
    return SCHEME_VIDEO.equals(data.uri.getScheme());
  }

  @Override public RequestHandler.Result load(Request data, int arg1) throws IOException {
    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), 2);
    // Center-crops the frame to a square whose sides both equal the app's stored screen width.
    bitmap = ThumbnailUtils.extractThumbnail(bitmap, CVCoreCryptViserApp.getInstance().screenWidth, CVCoreCryptViserApp.getInstance().screenWidth);
    return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
  }
}
