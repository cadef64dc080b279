package ru.drarilix.multiversion.databinding;

import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;

import ru.drarilix.common.widgets.OutlinedTextWidget;
import ru.drarilix.multiversion.dbwidgets.SpinnerWidget;

/**
 * Views of the check recipient screen. There is a no-print check box, email and phone fields, and
 * a radio group choosing email, SMS or none. It also holds the payment type spinner and the
 * payment card row.
 */
public final class BuyerCheckRecipientBinding {

    public final ScrollView rootView;

    public final CheckBox checkNoPrintCheck;

    public final AppCompatEditText editEmail;

    public final AppCompatEditText editPhone;

    public final AppCompatRadioButton radioEmail;

    public final AppCompatRadioButton radioNone;

    public final AppCompatRadioButton radioSms;

    public final RadioGroup radiogroup;

    public final TableRow rowPaymentCard;

    public final OutlinedTextWidget widgetPaymentCard;

    public final SpinnerWidget widgetPaymentType;

    /**
     * Each reference is stored as passed. There is no lookup or null check here.
     */
    public BuyerCheckRecipientBinding(ScrollView rootView, CheckBox checkNoPrintCheck, AppCompatEditText editEmail, AppCompatEditText
                                       editPhone, AppCompatRadioButton radioEmail, AppCompatRadioButton radioNone, AppCompatRadioButton radioSms
                                       , RadioGroup radiogroup, TableRow rowPaymentCard, OutlinedTextWidget widgetPaymentCard, SpinnerWidget
                                               widgetPaymentType) {
        this.rootView = rootView;
        this.checkNoPrintCheck = checkNoPrintCheck;
        this.editEmail = editEmail;
        this.editPhone = editPhone;
        this.radioEmail = radioEmail;
        this.radioNone = radioNone;
        this.radioSms = radioSms;
        this.radiogroup = radiogroup;
        this.rowPaymentCard = rowPaymentCard;
        this.widgetPaymentCard = widgetPaymentCard;
        this.widgetPaymentType = widgetPaymentType;
    }

}
