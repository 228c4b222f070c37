/*
 * Downloads an APK over HTTP when started and hands it to the system package installer.
 * onStartCommand fetches a fixed URL through the shared VolleyService queue, so
 * VolleyService.initialize must have run first. FileRequest writes the response bytes to the
 * public Downloads folder while Volley parses the response, then the success listener calls
 * install, which opens the file through a FileProvider URI on Android N and later. Success and
 * failure both end by stopping the service.
 */
package tech.oblalix.zscj.shared.services

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.support.v4.content.FileProvider
import android.util.Log
import android.widget.Toast

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser

import java.io.File
import java.io.IOException
import java.util.Date

import tech.oblalix.zscj.R

class UpdateService: Service() {
    override fun onBind(intent: Intent): IBinder? = null
    /**
     * Volley request whose parsed result is the saved File rather than the raw bytes.
     */
    class FileRequest(method: Int, url: String, private val mListener: Response.Listener<File>, errorListener: Response.ErrorListener): Request<File>(method, url, errorListener){
        override fun deliverResponse(response: File?) {
            mListener.onResponse(response)
        }

        override fun parseNetworkResponse(response: NetworkResponse?): Response<File> {
            // Saves the downloaded APK into the public Downloads folder under a timestamped name
            val fileName = Date().time.toString() + ".apk"
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val file = File(dir, fileName)
            // An IOException becomes a Volley error, so the error listener runs instead of
            // install.
            try{
                file.writeBytes(response!!.data)
            }catch (e: IOException){
                return Response.error(VolleyError("write file failed!"))
            }
            return Response.success(file, HttpHeaderParser.parseCacheHeaders(response))
        }

    }

    private val downloadUrl = "http://updates.example:9090/static/app.apk"
    private val TAG = "UpdateService"

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.d(TAG, "services start!")
        startDownload(downloadUrl)
        // If the process is killed, the system does not restart the service, so an interrupted
        // download is not retried.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        Log.d(TAG, "destroy")
        super.onDestroy()
    }

    private fun startDownload(downUrl: String){
        Log.d(TAG, "downloading apk from $downUrl")

        VolleyService.requestQueue.add(
                FileRequest(Request.Method.GET, downUrl,
                        Response.Listener {
                            install(it)
                            stopSelf()
                        }, Response.ErrorListener {
                            Toast.makeText(applicationContext, R.string.network_error, Toast.LENGTH_LONG).show()
                            stopSelf()
                        })
        )
    }

    private fun install(file: File){
        val intent = Intent(Intent.ACTION_VIEW)
        val context = applicationContext
        // Required because startActivity is called from a Service context rather than an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val apkUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            apkUri = FileProvider.getUriForFile(context, "tech.oblalix.zscj.fileprovider", file)
            // Lets the installer read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }else{
            apkUri = Uri.fromFile(file)
        }
        Log.d(TAG, "ready for install")
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        startActivity(intent)
    }
}
