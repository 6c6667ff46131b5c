/*
 * Builds File objects and absolute path strings for recordings, media and downloaded files,
 * placing them under CVConstants folders inside the app's private files directory, or in the
 * public DCIM folder for camera capture. Each private-folder builder first creates its folder if
 * needed, then appends either a time-based unique name or a caller-given name. The getNew*File
 * variants also create an empty file, while the path variants only compute the path.
 * Caller-supplied names pass through ensureInsideDirectory so they cannot resolve outside the
 * chosen folder. Exceptions are caught and logged, never thrown, so callers must handle null
 * results.
 */
package com.mimero.crypviser.Utils;

import android.content.Context;
import android.os.Environment;

import com.mimero.crypviser.cvcore.protobuf.structMessageProto;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class CVFileUtils {
    public static final String FILE_EXTENSION_JPEG = "jpeg";
    public static final String FILE_EXTENSION_JPG = "jpg";
    public static final String FILE_EXTENSION_MP4 = "mp4";

    /**
     * Builds AUD_<yyyyMMdd>_<millis>.<ext> under the recorded-audio folder; the results of mkdirs
     * and createNewFile are ignored, and on an exception the File last assigned, possibly null, is
     * returned.
     */
    public static File getNewAudioFile(Context context, String fileExt) {
        File file = null;
        try {
            file = context.getFilesDir();
            file = new File(file.getAbsolutePath() + CVConstants.AUDIO_RECORD_PATH );
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file.getAbsolutePath() + "/" + getUniqueAudioFileName(fileExt));
            file.createNewFile();
        } catch (Exception e) {
           Timber.e(e);
        }
        return file;
    }

    /**
     * Same steps as getNewAudioFile, but with an IMG_ name in the image download folder.
     */
    public static File getNewImageFile(Context context, String fileExt) {
        File file = null;
        try {
            file = context.getFilesDir();
            file = new File(file.getAbsolutePath() + CVConstants.IMAGE_DOWNLOAD_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file.getAbsolutePath() + "/" + getUniqueImageFileName(fileExt));
            file.createNewFile();
        } catch (Exception e) {
            Timber.e(e);
        }
        return file;
    }

    /**
     * Computes the same kind of IMG_ path as getNewImageFile but never creates the file, so the
     * path may not exist yet when it is returned; the image folder itself is still created.
     */
    public static String getNewImageFilePath(Context context, String fileExt) {
        String filePath = null;
        try {
            File file = context.getFilesDir();
            file = new File(file.getAbsolutePath() + CVConstants.IMAGE_DOWNLOAD_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file.getAbsolutePath() + "/" + getUniqueImageFileName(fileExt));
            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            Timber.e(e);
        }
        return filePath;
    }

    public static File getNewVideoFile(Context context, String fileExt) {
        File file = null;
        try {
            file = context.getFilesDir();
            file = new File(file.getAbsolutePath() + CVConstants.VIDEO_DOWNLOAD_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file.getAbsolutePath() + "/" + getUniqueVideoFileName(fileExt));
            file.createNewFile();
        } catch (Exception e) {
            Timber.e(e);
        }
        return file;
    }

    /**
     * The temp name has no type prefix, just <yyyyMMdd>_<millis>.<ext>.
     */
    public static File getTempFile(Context context, String fileExt) {
        File file = null;
        try {
            file = context.getFilesDir();
            file = new File(file.getAbsolutePath() + CVConstants.FILE_TEMP_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file.getAbsolutePath()+"/" + getUniqueFileName()+"."+fileExt);
            file.createNewFile();
        } catch (Exception e) {
            Timber.e(e);
        }
        Timber.d("D FILE = 1" + file.getAbsolutePath());
        return file;
    }

    /**
     * Points at the shared DCIM folder; neither the folder nor the file is created here, so the
     * caller must write to it.
     */
    public static File getNewImageFileForCapture(Context context, String fileExt) {
        File file = null;
        try {
            file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), getUniqueImageFileName(fileExt));

        } catch (Exception e) {
            Timber.e(e);
        }
        return file;
    }

    public static File getNewVideoFileForCapture(Context context, String fileExt) {
        File file = null;
        try {
            file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), getUniqueVideoFileName(fileExt));

        } catch (Exception e) {
            Timber.e(e);
        }
        return file;
    }

    public static String getUniqueImageFileName(String fileExt) {
        // Example: getUniqueImageFileName("jpg") gives IMG_<yyyyMMdd>_<millis>.jpg; the extension
        // is passed without a leading dot because one is added here.
        StringBuffer s = new StringBuffer("IMG_");
        s.append(getUniqueFileName());
        s.append(".").append(fileExt);

        return s.toString();
    }

    public static String getUniqueAudioFileName(String fileExt) {
        StringBuffer s = new StringBuffer("AUD_");
        s.append(getUniqueFileName());
        s.append(".").append(fileExt);

        return s.toString();
    }

    public static String getUniqueVideoFileName(String fileExt) {
        StringBuffer s = new StringBuffer("VID_");
        s.append(getUniqueFileName());
        s.append(".").append(fileExt);

        return s.toString();
    }

    /**
     * Uniqueness rests only on the current millisecond, so two calls in the same millisecond
     * return the same name.
     */
    public static String getUniqueFileName(){

        // The date prefix follows the device's default time zone, while the millisecond part does
        // not depend on any time zone.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
        long currentTimeMillis = System.currentTimeMillis();
        StringBuffer s = new StringBuffer(dateformat.format(new Date(currentTimeMillis)));
        s.append("_");
        s.append(currentTimeMillis);
        return s.toString();
    }

    /**
     * Picks a folder from the extension of a caller-supplied name and returns the absolute path
     * inside it without creating the file.
     */
    public static String getNewFile(Context context, String filename){
        String filePath = null;
        try {
            File file = context.getFilesDir();

            // Takes the text from the last dot, dot included, for example ".jpg"; a name with no
            // dot makes substring(-1) throw, which is caught and logged, so null is returned.
            String fileEx = filename.substring(filename.lastIndexOf("."));
            // later matches take precedence over earlier ones
            String pathDir  = CVConstants.FILE_DOWNLOAD_PATH;
            // Matching is by substring and is case-sensitive: ".jpg" and ".jpeg" pick the image
            // folder, but ".JPG" matches nothing and stays in the file folder. For example,
            // "clip.mov" gives ".mov", fails the image, audio and 3gp tests, and ends in the video
            // folder.
            if ((fileEx.contains(FILE_EXTENSION_JPG)) || (fileEx.contains(FILE_EXTENSION_JPEG)) ||
                    (fileEx.contains("png")) || (fileEx.contains("bmp")) ){
                pathDir  = CVConstants.IMAGE_DOWNLOAD_PATH;
            }
            if ((fileEx.contains("mp3")) || (fileEx.contains("ogg")) || (fileEx.contains("wav"))
                    || (fileEx.contains("flac")) || (fileEx.contains("wv"))){
                pathDir  = CVConstants.AUDIO_DOWNLOAD_PATH;
            }
            // This recording extension is checked after the general audio list, so it wins and the
            // file goes to the recording folder.
            if (fileEx.contains("3gp")) {
                pathDir  = CVConstants.AUDIO_RECORD_PATH;
            }
            if ((fileEx.contains("mp4")) || (fileEx.contains("avi")) || (fileEx.contains("mov"))
                    || (fileEx.contains("mkv")) ){
                pathDir  = CVConstants.VIDEO_DOWNLOAD_PATH;
            }


            file = new File(file.getAbsolutePath() + pathDir  );
            if (!file.exists()){
                file.mkdirs();
            }
            // Keeps the folder so the joined path can be checked against it; a name such as "../x"
            // resolves outside it and throws, which ends in a null result.
            File dir = file;
            file = new File(file.getAbsolutePath()+"/"+filename);
            ensureInsideDirectory(dir, file);
            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            Timber.e(e);
        }
        return filePath;
    }

    /**
     * Chooses the folder from the message type code instead of the extension, and unknown types
     * use the file download folder. A null msgType throws on equals, which is caught, so null is
     * returned.
     */
    public static String getNewFile2(Context context, String filename, Integer msgType){
        String filePath = null;
        try {
            File file = context.getFilesDir();

            String pathDir  = CVConstants.FILE_DOWNLOAD_PATH;
            // Compares the Integer with the boxed int from toInt(), so only an exact numeric match
            // selects a folder.
            if (msgType.equals(structMessageProto.typeMessage.IMAGE.toInt())){
                pathDir = CVConstants.IMAGE_DOWNLOAD_PATH;
            }else if (msgType.equals(structMessageProto.typeMessage.VIDEO.toInt())){
                pathDir = CVConstants.VIDEO_DOWNLOAD_PATH;
            } else if (msgType.equals(structMessageProto.typeMessage.AUDIO.toInt())){
                pathDir = CVConstants.AUDIO_DOWNLOAD_PATH;
            }


            file = new File(file.getAbsolutePath() + pathDir  );
            if (!file.exists()){
                file.mkdirs();
            }
            File dir = file;
            file = new File(file.getAbsolutePath()+"/"+filename);
            ensureInsideDirectory(dir, file);
            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            Timber.e(e);
        }
        return filePath;
    }

    /**
     * Compares canonical paths so that "..", "." and symbolic links are resolved first. The
     * separator appended to the base stops a sibling folder sharing the prefix, for example
     * …/image2/a, from passing a check against …/image.
     */
    private static void ensureInsideDirectory(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("File name resolves outside of " + dir.getAbsolutePath());
        }
    }

    /**
     * Returns the suffix from the last dot, dot included: "a.tar.gz" gives ".gz" and "readme"
     * gives "". A null argument throws inside the try and also yields "".
     */
    public static String getFileExtension(String file){
        String name  = "";
        try {
            int extensionPosition = file.lastIndexOf(".");
            if (extensionPosition == -1) return "";
            name = file.substring(extensionPosition);
        } catch (Exception e) {
            Timber.e(e);
        }
        return name;
    }

    /**
     * Strips the extension by text replacement, so "photo.jpg" gives "photo"; returns null when
     * Utils.isString rejects the input.
     */
    public static String getFileNameWithoutDots(String file){

        if (Utils.isString(file)){
            String substring = getFileExtension(file);
            if (Utils.isString(substring)){
                return file.replace(substring, "");
            }
            return file;
        }
        return null;
    }

    /**
     * Removes every dot, so ".jpg" gives "jpg" and "tar.gz" gives "targz"; returns null when
     * Utils.isString rejects the input.
     */
    public static String getFileExtensionWithoutDots(String ext){

        if (Utils.isString(ext)){
            if (ext.contains(".")){
               return ext.replace(".", "");
            }
            return ext;
        }
        return null;
    }
}
