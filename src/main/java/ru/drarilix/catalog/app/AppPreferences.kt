package ru.drarilix.catalog.app

import android.content.Context
import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.UUID
import ru.drarilix.catalog.huawei.R

/**
 * Provides access to various persistent data within the application.
 */
class AppPreferences(registerForEvent: Boolean) : ru.drarilix.multiversion.preferences.AppPreferences(registerForEvent) {

    /**
     * Get phone number linked with current customer of the application.
     * @param context reference to the context where the call is done to be able to get resource value
     */
    fun getClientPhone(context: Context): String {

        try {
            // Get phone from preferences

            val clientPhone = globalPreferences.getString("ClientPhone", null)
                ?: return ""

            val details = clientPhone.split(PHONE_SEPARATOR)
            if (details.size != 2)
                return ""

            val phone = details[0]

            // Extract the digital signature

            val signature = Base64.decode(details[1], Base64.DEFAULT)
                ?: return ""

            // Restore the public key

            val publicKeyBase64 = context.resources.getString(R.string.phone_public_key)
            val publicKeyBinary = Base64.decode(publicKeyBase64, Base64.DEFAULT)

            val keyFactory = KeyFactory.getInstance("DSA")
            val publicKey: PublicKey =
                keyFactory.generatePublic(X509EncodedKeySpec(publicKeyBinary))

            // Check the signature

            val signatureInstance = Signature.getInstance(PHONE_SIGNATURE_ALGORITHM)
            signatureInstance.initVerify(publicKey)
            signatureInstance.update(phone.toByteArray())

            if (!signatureInstance.verify(signature))
                return ""

            return phone

        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Get stored phone number and its signature as they are, without verification.
     */
    fun getClientPhoneAndDsa(): Pair<String, String> {

        try {
            // Get phone from preferences

            val clientPhone = globalPreferences.getString("ClientPhone", "")
                ?: ""

            val details = clientPhone.split(PHONE_SEPARATOR)
            if (details.size != 2)
                return Pair("", "")

            return Pair(details[0], details[1])

        } catch (e: Exception) {
            return Pair("", "")
        }
    }

    /**
     * Get installation identifier of the application.
     */
    fun getInstallationId(): String {

        val storedValue = globalPreferences.getString("InstallationId", "") ?: ""

        if (storedValue.isNotEmpty())
            return storedValue

        val uniqueValue = UUID.randomUUID().toString()

        prepareEditor()
        editor.putString("InstallationId", uniqueValue)
        editor.commit()

        return uniqueValue
    }

    companion object {
        /**
         * The stored ClientPhone is the body of the server's code check: the phone, a tab, and the
         * Base64 signature of the phone, made with the key whose public part is phone_public_key.
         */
        const val PHONE_SEPARATOR = '\t'
        const val PHONE_SIGNATURE_ALGORITHM = "SHA256withDSA"
    }
}
