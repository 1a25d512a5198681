/*
 * Wraps one private SharedPreferences file, VIDEO_COMPRESS, behind a process-wide singleton with
 * typed get and put methods. It also holds the keys and purchase status values the app stores
 * there. The first getInstance call creates the instance from the application context, and every
 * later call returns it and ignores its argument.
 */
package com.talnevo.videoextractor.utils

import android.content.Context
import android.content.SharedPreferences

class PrefHelper {

    companion object{
        /**
         * These three are the values BillingHelper writes under STATUS_PURCHASE and AdsUtils
         * compares against.
         */
        val PURCHASE = "PURCHASE"
        val FREE = "FREE"
        val NOT_BILLING = "NOT_BILLING"

        val STATUS_PURCHASE = "STATUS"
        val IS_FREE = "IS_FREE"
        val RATE = "RATE"
        val RATE_COUNTRY = "RATE_COUNTRY"

        val COUNT_SUCCESS = "COUNT_SUCCESS"
        val COUNT_COMPRESS = "COUNT_COMPRESS"
        val COUNT_EXTRACT = "COUNT_EXTRACT"
        val COUNT_RATE = "COUNT_RATE"

        private var instance: PrefHelper? = null

        fun getInstance(context: Context?): PrefHelper {
            return if (instance == null) PrefHelper(context?.applicationContext).apply {
                instance=this
            } else instance!!
        }
    }
    private var pref: SharedPreferences? = null

    private constructor(context: Context?) {
        // A null context on the first getInstance call throws here, since the instance is built
        // from context?.applicationContext.
        pref = context!!.getSharedPreferences("VIDEO_COMPRESS", Context.MODE_PRIVATE)
    }

    fun putBoolean(key: String, value: Boolean) {
        if (pref != null) {
            val ed = pref!!.edit()
            ed.putBoolean(key, value)
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after sees the new value.
            ed.apply()
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean? {
        // Returns null only when pref is null; otherwise a missing key yields defaultValue.
        return if (pref != null) pref!!.getBoolean(key, defaultValue) else null
    }

    fun putString(key: String, value: String) {
        if (pref != null) {
            val ed = pref!!.edit()
            ed.putString(key, value)
            ed.apply()
        }
    }

    fun getString(key: String, defaultValue: String): String? {
        return if (pref != null) pref!!.getString(key, defaultValue) else null
    }

    fun putInt(key: String, value: Int) {
        if (pref != null) {
            val ed = pref!!.edit()
            ed.putInt(key, value)
            ed.apply()
        }
    }

    fun getInt(key: String, defaultValue: Int): Int? {
        return if (pref != null) pref!!.getInt(key, defaultValue) else null
    }

    fun putLong(key: String, value: Long) {
        if (pref != null) {
            val ed = pref!!.edit()
            ed.putLong(key, value)
            ed.apply()
        }
    }

    fun getLong(key: String, defaultValue: Long): Long? {
        return if (pref != null) pref!!.getLong(key, defaultValue) else null
    }
}
