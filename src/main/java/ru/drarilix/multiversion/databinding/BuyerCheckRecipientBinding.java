/*
 * Holds direct references to the views of the buyer_check_recipient layout. inflate creates that
 * layout with no parent and passes it to bind, which looks up each child by id and hands them all
 * to the constructor. Callers then reach the no-print checkbox, email and phone inputs, three
 * radio buttons, payment card row and payment type spinner through its final fields. Callers must
 * attach the view from getRoot themselves, because inflate leaves it unattached.
 */
package ru.drarilix.multiversion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.widgets.OutlinedTextWidget;
import ru.drarilix.multiversion.dbwidgets.SpinnerWidget;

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

    /**
     * Returns the ScrollView that bind received, which is the whole inflated layout.
     */
    public ScrollView getRoot() {
        return rootView;
    }

    /** Inflates layout buyer_check_recipient, unattached. */
    public static BuyerCheckRecipientBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, layout parameters on the layout's root
        // element are not resolved against any parent.
        return bind(inflater.inflate(R.layout.buyer_check_recipient, null, false));
    }

    public static BuyerCheckRecipientBinding bind(View root) {
        // The root must be a ScrollView or the cast throws ClassCastException. findViewById
        // returns null for an id missing from the layout, so any field here can end up null.
        return new BuyerCheckRecipientBinding((ScrollView) root, root.findViewById(R.id.checkNoPrintCheck),
                root.findViewById(R.id.editEmail), root.findViewById(R.id.editPhone), root.findViewById(R.id.radioEmail),
                root.findViewById(R.id.radioNone), root.findViewById(R.id.radioSms), root.findViewById(R.id.radiogroup),
                root.findViewById(R.id.rowPaymentCard), root.findViewById(R.id.widgetPaymentCard),
                root.findViewById(R.id.widgetPaymentType));
    }
}
