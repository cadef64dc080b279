/*
 * A button that holds an optional Double and edits it in a PlusMinusDialogApi11. On a click it
 * picks a starting number: its own value, else a default looked up by the view tag, else 0. It
 * then opens the dialog with header, length and precision. OK and Clear come back through
 * DialogListener; each stores the result with set, then notifies onSelectedListener. set keeps
 * value and the button text matching.
 */
package ru.pelsatro.dbwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import ru.drarilix.common.Log;
import ru.drarilix.common.widgets.DrariLixWidget;
import ru.drarilix.common.widgets.OnBeforeSelectListener;
import ru.drarilix.common.widgets.OnSelectedListener;

public final class PlusMinusWidget extends AppCompatButton implements View.OnClickListener, DrariLixWidget {

	public String header;
	public int length, precision;
	public OnSelectedListener onSelectedListener;
	public DefaultValueSource defaultValueSource;
	public Double value;
	
	public PlusMinusWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setHeader(String header) {
		this.header = header;
	}
	
	public void setDefaultValueSource(DefaultValueSource value) {
		this.defaultValueSource = value;
	}

	@Override
	public void setError(String text) {
	}

	@Override
	public void setHint(String text) {
		// The cast picks the CharSequence overload from TextView, so this method does not call
		// itself.
		this.setHint((CharSequence) text);
	}
		
	public void setOnBeforeSelectListener(OnBeforeSelectListener listener) {
		// Before-select listeners aren't supported; any call throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setOnSelectedListener(OnSelectedListener listener) {
		this.onSelectedListener = listener;
	}	
	
	public interface DefaultValueSource {
		String get(String id);
	}

	public interface DialogListener {
		public void onDialogOK(double value);
		public void onDialogClear();
	}

	@Override
	public void onClick(View v) {
		Double val = value;
		if (val == null) {
			try {
				// A missing tag, a null or unparsable default, or any other exception leaves val
				// null, so it falls back to 0.
				if (defaultValueSource != null)
					val = Double.parseDouble(defaultValueSource.get(getTag().toString()));
			} catch (Exception ignored) {}
			if (val == null)
				val = 0d;
		}
		PlusMinusDialogApi11 dialog = new PlusMinusDialogApi11(this.getContext(), val, header, length, precision);
		dialog.listener = new DialogListener() {

			@Override
			public void onDialogOK(double value) {
				set(value);
				if (onSelectedListener != null)
					onSelectedListener.onSelected(PlusMinusWidget.this);
			}

			@Override
			public void onDialogClear() {
				set(null);
				if (onSelectedListener != null)
					onSelectedListener.onSelected(PlusMinusWidget.this);
			}
		};
		dialog.show();
	}

	@Override
	public Object get() {
		return value;
	}

	@Override
	public void set(Object value) {
		// The argument must be null or a Double, or the cast throws ClassCastException; null
		// clears the text.
		this.value = (Double) value;
		if (value == null)
			setText("");
		else
			setText(Log.formatDoubleTrimZeros((double) value));
	}
	
}
