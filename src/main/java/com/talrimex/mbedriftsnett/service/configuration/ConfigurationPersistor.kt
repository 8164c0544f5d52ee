/*
 * Saves and loads a Configuration in a private app file by wrapping it in a ConfigurationParcel
 * and flattening it through an Android Parcel. Reading turns the whole file back into a Parcel and
 * unwraps the configuration. Any exception while reading is logged to Crashlytics and yields null.
 * Storing null deletes the file. Both methods recycle their Parcel in a finally block.
 */
package com.talrimex.mbedriftsnett.service.configuration

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.talrimex.mbedriftsnett.domain.Configuration
import com.talrimex.mbedriftsnett.domain.parcel.ConfigurationParcel
import com.talrimex.mbedriftsnett.utils.AndroidSettings
import java.io.FileInputStream

/**
 * Class for storing the configuration on the device.
 */
object ConfigurationPersistor {

    private const val CONFIG_FILE_NAME = "CONFIG_FILE"

    @JvmStatic
    fun getConfiguration(context: Context): Configuration? {
        // Declared outside the try so the finally block can recycle it even when reading or
        // unmarshalling throws.
        var parcel: Parcel? = null
        try {
            val file = context.getFileStreamPath(CONFIG_FILE_NAME)
            return FileInputStream(file).use {
                val bytes = ByteArray(file.length().toInt())
                it.read(bytes, 0, bytes.size)
                parcel = Parcel.obtain()
                parcel?.unmarshall(bytes, 0, bytes.size)
                // unmarshall leaves the position at the end of the data, so without this rewind
                // readParcelable would find nothing to read.
                parcel?.setDataPosition(0)
                parcel?.readParcelable<ConfigurationParcel>(ConfigurationParcel::class.java.classLoader)?.configuration
            }
        } catch (e: Exception) {
            Crashlytics.log(Log.INFO, "ConfigurationPersistor", "getConfiguration() - failed with exception(${e.message})")
            Crashlytics.logException(e)
            // A missing file also ends here, so callers get null both when no configuration is
            // stored and when the file cannot be read.
            return null
        } finally {
            parcel?.recycle()
        }
    }

    @JvmStatic
    @SuppressLint("Recycle")
    fun storeConfiguration(context: Context, configuration: Configuration?): Boolean {
        if (configuration == null) {
            Crashlytics.log(Log.INFO, "ConfigurationPersistor", "storeConfiguration(context, null) - deleting $CONFIG_FILE_NAME")
            // Returns false when the file could not be deleted, including when none existed.
            return context.deleteFile(CONFIG_FILE_NAME)
        }
        var parcel: Parcel? = null
        try {
            parcel = Parcel.obtain()
            parcel?.writeParcelable(ConfigurationParcel(configuration), 0)
            val bytes = parcel?.marshall() ?: ByteArray(0)
            // If marshalling produced no bytes, nothing is written and any earlier file stays as
            // it was.
            if (bytes.isNotEmpty()) {
                context.openFileOutput(CONFIG_FILE_NAME, Context.MODE_PRIVATE).use {
                    it.write(bytes)
                }
                // The update time is recorded only after the write has finished without throwing.
                AndroidSettings.getInstance(context).setConfigurationUpdateTime()
                Crashlytics.log(Log.INFO, "ConfigurationPersistor", "storeConfiguration() - true")
                return true
            }
            Crashlytics.log(Log.INFO, "ConfigurationPersistor", "storeConfiguration() - false")
        } catch (exception: Exception) {
            Crashlytics.log(Log.INFO, "ConfigurationPersistor", "storeConfiguration() - failed with exception(${exception.message})")
            Crashlytics.logException(exception)
        } finally {
            parcel?.recycle()
        }
        return false
    }
}
