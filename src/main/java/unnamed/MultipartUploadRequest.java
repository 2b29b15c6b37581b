/*
 * Volley request that uploads one file as a multipart form, together with an "upload" operation
 * field and a JSON data field, and reports only the HTTP status code. The multipart entity is
 * built once in the constructor; getBodyContentType and getBody both read that same entity, so the
 * boundary named in the header matches the one in the body.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartUploadRequest extends Request<Integer> {

    private final Response.Listener<Integer> listener;
    private final File imageFile;
    private String requestData;
    private MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

    @Override
    protected final void deliverResponse(Integer response) {
        Integer integer = (Integer)response;
        listener.onResponse(integer);
    }


    public MultipartUploadRequest(int method, String url, Response.Listener<Integer> listener,
            Response.ErrorListener errorListener, File image, String json) {
        super(method, url, errorListener);

        this.listener = listener;
        imageFile = image;
        requestData = json;
        // The existence check only logs the path; the file part is added either way.
        if (imageFile.exists()) {
            AppUtils.logMessage("e", "Image File Path:", imageFile.getAbsolutePath());
        }

        entity.addPart("file", new FileBody(imageFile));
        try {
            entity.addPart("operation", new StringBody("upload"));
            entity.addPart("data", new StringBody(requestData));
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        }
    }

    @Override
    public final String getBodyContentType() {

        return entity.getContentType().getValue();
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {

        // The whole body, file included, is built in memory on each call.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream bos, building the multipart request.");
            // getBody may only throw AuthFailureError, so a write failure is reported as that type
            // and the request fails through the error listener.
            throw new AuthFailureError("Could not build the multipart request body.");
        }

        return bos.toByteArray();
    }


    @Override
    protected final Response<Integer> parseNetworkResponse(NetworkResponse response) {
        return Response.success(Integer.valueOf(response.statusCode), HttpHeaderParser.parseCacheHeaders(response));
    }


}
