/*
 * Collects where and how a buyer's receipt is sent. The caller sets the public fields before
 * showing the dialog, and the dialog copies the form back into those same fields only when OK is
 * pressed. Radio buttons choose e-mail, SMS or no recipient. updateNoPrintOption uses checkEmail
 * and checkPhone so that the no-print box can be ticked only while the chosen channel has a valid
 * address. A payment-type picker shows the card row only for card payments, and the OK handler is
 * attached on show so that it replaces the default dismiss before handing over to
 * MainFormClickListener.
 */
package ru.drarilix.multiversion.documents

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.BuyerCheckRecipientType
import ru.drarilix.common.PaymentType
import ru.drarilix.common.PaymentTypeCard
import ru.drarilix.common.PaymentTypeCash
import ru.drarilix.multiversion.databinding.BuyerCheckRecipientBinding
import ru.pelsatro.app.MainFormClickListener
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

class BuyerCheckRecipientDialog(context: Context?, themeResId: Int) : AlertDialog(context!!, themeResId) {
    var phoneNumber: String? = null
    var email: String? = null
    var dest: BuyerCheckRecipientType? = null
    lateinit var binding: BuyerCheckRecipientBinding
    var status: Boolean = false
    var dontPrintCheck: Boolean = false
        private set
    var paymentCard: String? = null
    var paymentType: PaymentType? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        binding = BuyerCheckRecipientBinding.inflate(layoutInflater)

        setView(binding.root)
        // Prefills the form from the fields the caller set; dest must be non-null before show,
        // because both the radio choice and the focus choice below dereference it.
        binding.editPhone.setText(phoneNumber)
        binding.editEmail.setText(email)
        (when (dest!!) {
            BuyerCheckRecipientType.Email -> binding.radioEmail
            BuyerCheckRecipientType.Sms -> binding.radioSms
            BuyerCheckRecipientType.None -> binding.radioNone
        }).isChecked = true

        (when (dest!!) {
            BuyerCheckRecipientType.Email -> binding.editEmail
            BuyerCheckRecipientType.Sms -> binding.editPhone
            BuyerCheckRecipientType.None -> null
        })?.requestFocus()

        // Runs once so the no-print box starts out consistent with the prefilled address; the
        // listeners below rerun it whenever the channel, either text or the box itself changes.
        updateNoPrintOption()

        binding.radiogroup.setOnCheckedChangeListener { _, _ -> updateNoPrintOption() }
        binding.editEmail.doAfterTextChanged { updateNoPrintOption() }
        binding.editPhone.doAfterTextChanged { updateNoPrintOption() }
        binding.checkNoPrintCheck.setOnCheckedChangeListener { _, _ -> updateNoPrintOption(); }


        // Offers only two choices, cash and card; the card option gets the dialog context assigned
        // after it is built.
        binding.widgetPaymentType.setAdapter(
                ArrayAdapter(
                        context,
                        android.R.layout.simple_spinner_item,
                        arrayOf(PaymentTypeCash(context), PaymentTypeCard().apply { this.context = this@BuyerCheckRecipientDialog.context })
                )
        )
        binding.widgetPaymentType.set(paymentType)
        binding.widgetPaymentType.setOnSelectedListener {
            binding.rowPaymentCard.visibility = if (binding.widgetPaymentType.get() is PaymentTypeCard) View.VISIBLE else View.GONE
        }
        // Repeats the listener's check so the card row matches the preset payment type before any
        // selection is made.
        binding.rowPaymentCard.visibility = if (binding.widgetPaymentType.get() is PaymentTypeCard) View.VISIBLE else View.GONE

        binding.widgetPaymentCard.set(paymentCard)

        // Unlike the other fields, paymentCard follows every edit, so it keeps the typed value
        // even when the dialog is cancelled.
        binding.widgetPaymentCard.bindingLayout.textEdit.doAfterTextChanged {
            paymentCard = it?.toString()
        }

        // The null listener still creates the OK button; its real handler is attached in the show
        // listener.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), null as DialogInterface.OnClickListener?)
        // Cancel only clears status; the default handling still dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel)) { _, _ -> status = false }


        // getButton returns the button only once the dialog is built, hence the show listener; a
        // View click listener set there replaces the built-in handler, so OK no longer dismisses
        // the dialog by itself.
        this.setOnShowListener(DialogInterface.OnShowListener { dialog ->
            this.getButton(BUTTON_POSITIVE).setOnClickListener { view ->

                phoneNumber = binding.editPhone.text.toString()
                email = binding.editEmail.text.toString()

                // When no radio button is checked, none of the branches match and dest keeps its
                // earlier value.
                when (binding.radiogroup.checkedRadioButtonId) {
                    R.id.radioNone -> {
                        dest = BuyerCheckRecipientType.None
                    }
                    R.id.radioEmail -> {
                        dest = BuyerCheckRecipientType.Email
                    }
                    R.id.radioSms -> {
                        dest = BuyerCheckRecipientType.Sms
                    }

                }

                paymentType = binding.widgetPaymentType.get() as PaymentType?
                dontPrintCheck = binding.checkNoPrintCheck.isChecked
                // The address check: a doubtful address asks, and only «Да» closes the dialog.
                MainFormClickListener(7, this).onClick(view)

            }

        })
        // setView and setButton must come before this call, because AlertDialog builds its layout
        // from them here.
        super.onCreate(savedInstanceState)

    }


    /**
     * Enables the no-print box only for e-mail or SMS with an address that passes validation, and
     * unticks it otherwise; for example, choosing SMS with a phone that fails checkPhone disables
     * and clears the box.
     */
    fun updateNoPrintOption() {
        val enabled = when (binding.radiogroup.checkedRadioButtonId) {
            R.id.radioNone -> false
            R.id.radioEmail -> checkEmail(binding.editEmail.text.toString())
            R.id.radioSms -> checkPhone(binding.editPhone.text.toString())
            else -> false
        }

        binding.checkNoPrintCheck.isEnabled = enabled
        if (!enabled)
            binding.checkNoPrintCheck.isChecked = false
    }

    /**
     * Asks whether to continue after the given error, appending the continueWork text, and passes
     * the pressed button to r as BUTTON_POSITIVE or BUTTON_NEGATIVE; r is not called if the dialog
     * is dismissed without a button.
     */
    fun showErrorMessage(errorMessage: String, r: (Int) -> Unit) {

        with(MaterialAlertDialogBuilder(context)) {
            setMessage("${errorMessage}.\n${context.getString(R.string.continueWork)}?")
            setPositiveButton(R.string.`yes`) { _, _ -> r(DialogInterface.BUTTON_POSITIVE) }
            setNegativeButton(R.string.`no`) { _, _ -> r(DialogInterface.BUTTON_NEGATIVE) }
            show()
        }
    }
}

/** An e-mail address of the usual form name@host.domain. */
fun checkEmail(email: String?): Boolean =
    email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

/** A phone number valid for its country (a number without +code is read in the device's country). */
fun checkPhone(phone: String?): Boolean = try {
    // A number without a leading + is read as belonging to the default locale's country.
    val phoneUtil = PhoneNumberUtil.getInstance()
    phoneUtil.isValidNumber(phoneUtil.parse(phone ?: "", Locale.getDefault().country))
} catch (_: Throwable) {
    // Parse failures, including those from null input, end here as false instead of propagating.
    false
}
