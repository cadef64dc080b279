/*
 * Shows one good's questionnaire for a client and returns the answers to the caller. onCreate
 * loads the good named by the GoodId extra, fills an AnketaWidget from the Form and FormAnswer
 * extras, and wires the OK, Clear and Cancel buttons to ButtonClickListener, which sets
 * cancelPressed or clearPressed and then calls finish. finish reads those flags to choose the
 * result. PlanCalculator is closed in finish, or in onDestroy when the screen goes away without
 * finishing.
 */
package ru.pelsatro.documents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.ExpressionEvaluator;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.DrariLixMaterialActivity;
import ru.drarilix.multiversion.dbobjects.Client;
import ru.drarilix.multiversion.dbobjects.Good;
import ru.drarilix.multiversion.photo.CarouselPhotosWidget;
import ru.pelsatro.dbwidgets.AnketaWidget;

public class AnketaItemActivity extends DrariLixMaterialActivity {
    /**
     * Taken from the Editable extra, default true; when false, finish returns RESULT_CANCELED
     * whichever button was pressed.
     */
    public boolean editable;

    /**
     * ButtonClickListener writes both flags before calling finish, and the empty-client dialog
     * sets cancelPressed; finish checks cancelPressed first, so it wins over clearPressed.
     */
    public boolean cancelPressed = false;
    public boolean clearPressed = false;

	public Good Good;

    public final ExpressionEvaluator PlanCalculator = new ExpressionEvaluator(this);

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    // Выверка обязательных полей и вывод алерта в случае неудач
    @Override
    public void finish() {
        // A read-only screen skips validation and returns no answer.
        if (!editable) {
            setResult(RESULT_CANCELED);
            PlanCalculator.close();

            super.finish();
            return;
        }

        if (cancelPressed) setResult(RESULT_CANCELED);
        else {
            try {
                Intent intent = new Intent();
                // Clear returns RESULT_OK with FormAnswer set to an empty string and skips the
                // required-field check.
                if (clearPressed) intent.putExtra("FormAnswer", "");
                else {
                    AnketaWidget anketa = findViewById(R.id.anketaMain);
                    // Throws MessageException when a required field is empty; the catch shows the
                    // alert and returns before super.finish, so the screen stays open and
                    // PlanCalculator stays usable for another try.
                    anketa.checkRequiredFields();
                    intent.putExtra("FormAnswer", anketa.serialize());
                }
                setResult(RESULT_OK, intent);
            } catch (MessageException e) {
                Log.alertError(this, e);
                return;
            }
        }

        PlanCalculator.close();
        super.finish();
    }

    // A screen destroyed without finishing (e.g. rotated) never reaches the close in finish().
    @Override
    protected void onDestroy() {
        if (!isFinishing()) PlanCalculator.close();
        super.onDestroy();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anketa_item_54);

		Intent intent = getIntent();

		Good = Good.load(Globals.CurrentDatabase, intent.getStringExtra("GoodId"));
		Log.logUserAction(getString(R.string.msgEditingGood) + " " + Good.Descr);

		String formAnswer = intent.getStringExtra("FormAnswer");

		// Hide row 'PlanHistory'
		if(!intent.getBooleanExtra("UseHistoryPlan", true)) findViewById(R.id.rowHistoryPlan).setVisibility(View.GONE);
		// Clear 'Rest' label
        if(!intent.getBooleanExtra("UseRest", true)) ((TextView)findViewById(R.id.textRest1)).setText("");

		intent.getStringExtra("Plan");
		editable = intent.getBooleanExtra("Editable", true);

		((TextView)findViewById(R.id.TextGoodName)).setText(Good.getInternalProps().getFullName());

		final String clientId = intent.getStringExtra("ClientId");
		// Only an empty-string ClientId counts as missing: an error dialog is shown, its dismissal
		// closes the screen as cancelled, and the form, photos and buttons are never set up.
		if(clientId != null && clientId.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.msgClientEmpty);
            builder.setNegativeButton(R.string.ok, null);

            builder.show().setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    cancelPressed = true;
                    finish();
                }
            });
        } else {
            Client client = Client.load(Globals.CurrentDatabase, clientId);

            AnketaWidget anketaWidget = findViewById(R.id.anketaMain);
            anketaWidget.setEnabled(editable);

            // A form that fails to load is reported, but setup goes on, so saved answers,
            // description and photos are still filled.
            try {
                anketaWidget.loadForm(intent.getStringExtra("Form"), client);
            } catch (MessageException e) {
                Log.alertError(this, e);
            }

            anketaWidget.load(formAnswer);
            anketaWidget.setEnabled(intent.getBooleanExtra("Editable", true));
            // Ties the answers to this client and good pair, e.g. client id C1 and good id 42 give
            // C1_42.
            anketaWidget.setObjectId(client.Id + "_" + Good.Id);

            TextView textLongDescr = findViewById(R.id.textLongDescr);
            textLongDescr.setMovementMethod(LinkMovementMethod.getInstance());
            // On API 24 and later the compact HTML mode is used, on older versions the deprecated
            // one-argument fromHtml; in both, character 15 is first turned into a newline.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textLongDescr.setText(Html.fromHtml(Good.getInternalProps().getLongDescr().replace((char)15, '\n'), Html.FROM_HTML_MODE_COMPACT));
            } else {
                //noinspection deprecation
                textLongDescr.append(Html.fromHtml(Good.getInternalProps().getLongDescr().replace((char)15, '\n')));
            }

            CarouselPhotosWidget widgetPhotos = findViewById(R.id.widgetPhotos);
            widgetPhotos.set(Globals.CurrentDatabase.getPhotos(Good.Id, clientId));
            // Each selection in the carousel makes the widget save itself.
            widgetPhotos.setOnSelectedListener(caller -> widgetPhotos.save());

            // Обработчики нажатия кнопок
            findViewById(R.id.buttonOK).setOnClickListener(new ButtonClickListener(this,0));	//в ButtonClickListener действия в зависимости от кнопки
            findViewById(R.id.buttonClear).setOnClickListener(new ButtonClickListener(this, 1));
            findViewById(R.id.buttonCancel).setOnClickListener(new ButtonClickListener(this, 2));

            intent.getDoubleExtra("Rest", 0);
        }

		//---------------- Cообщения ---------------------
		String sql = "SELECT Author, Body FROM Messages WHERE TableID=4 AND ObjectID=?";
		// Shows each message stored for this good (TableID 4, ObjectID equal to the good id) as
		// its own dialog titled with the author; this runs even after the empty-client dialog.
		Cursor messages = Globals.CurrentDatabase.Database.rawQuery(sql, new String[]{String.valueOf(Good.Id)});
        while (messages.moveToNext()) {
            TypedValue typedValue = new TypedValue();
            AlertDialog.Builder alertBuilder = null;
            MaterialAlertDialogBuilder materialBuilder = null;
            // The Material builder is used only when the theme resolves actionBarStyle, otherwise
            // the platform builder, so exactly one of the two is non-null below.
            if (getTheme().resolveAttribute(R.attr.actionBarStyle, typedValue, true)) materialBuilder = new MaterialAlertDialogBuilder(this);
            else alertBuilder = new AlertDialog.Builder(this);

            String title = getString(R.string.msgMessageFrom) + " " + messages.getString(0);
            if (materialBuilder != null) materialBuilder.setTitle(title);
            else if(alertBuilder != null) alertBuilder.setTitle(title);

            String msg = messages.getString(1);
            if (materialBuilder != null) materialBuilder.setMessage(msg);
            else if (alertBuilder != null) alertBuilder.setMessage(msg);

            Dialog alert = null;
            if (materialBuilder != null) {
                alert = materialBuilder.create();
                alert.show();
            }
            if (alert == null) alertBuilder.show();
        }
        messages.close();
	}
}
