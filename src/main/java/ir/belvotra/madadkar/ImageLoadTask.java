/*
 * Downloads one image over HTTPS in the background and shows it in an ImageView. doInBackground
 * opens the connection using the socket factory from SslUtils.createSslSocketFactory and decodes
 * the body only on HTTP 200, returning null otherwise. onPostExecute then sets the bitmap on the
 * UI thread when both the bitmap and the view exist.
 */
package ir.belvotra.madadkar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    ImageView imageView;
    Context context;

    public ImageLoadTask(ImageView imgV, Context context) {
        try {
            imageView = imgV;
            this.context = context;
        } catch (Exception ex) {
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first parameter is used, as the image URL.
        String address = params[0];
        HttpsURLConnection con = null;
        Bitmap imgBitmap = null;
        // Any exception from the URL, the socket factory, the connection or decoding is swallowed
        // and leaves imgBitmap null.
        try {
            URL url = new URL(address);
            con = (HttpsURLConnection) url.openConnection();
            con.setSSLSocketFactory(SslUtils.createSslSocketFactory(context));
            con.connect();
            if ((con.getResponseCode() == HttpsURLConnection.HTTP_OK)) {
                imgBitmap = BitmapFactory.decodeStream(con.getInputStream());
            }
        } catch (Exception e) {
        } finally {
            // Runs on success and failure, after decodeStream has already read the stream.
            if (con != null) con.disconnect();
        }
        return imgBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        try {
            if (result != null && imageView != null) {
                imageView.setImageBitmap(result);
            }
        } catch (Exception ex) {

        }
    }
}
