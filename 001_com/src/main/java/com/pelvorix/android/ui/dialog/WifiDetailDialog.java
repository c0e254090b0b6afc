/*
 * Shows the details of one Wi-Fi network and, when it is not connected, lets the user connect to
 * it. onCreate fills in info rows for state, security, link security, speed and IP. For
 * unconnected networks whose link security type is not -1, it adds a password field and a confirm
 * button. securityType holds the current choice: 0 means open and 2 means WPA-PSK.
 * updatePasswordField and updateConfirmButton keep the field and button in step with that choice
 * and with the password text. On confirm, buildConfiguration turns these into a WifiConfiguration
 * handed to WifiManagerWrapper.connect.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.R;

import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;

import app.core.WifiManagerWrapper;

public class WifiDetailDialog extends AppDialog implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemSelectedListener {

	private Button confirmButton = null;
	private final WifiManagerWrapper.WifiNetworkInfo networkState;
	private WifiManagerWrapper connector;
	private View contentView;
	/**
	 * Starts as the network's reported security and changes when onItemSelected runs. Only 0 and 2
	 * produce a configuration.
	 */
	private int securityType;
	/**
	 * Bound lazily by updatePasswordField the first time a secured type is shown, and null before
	 * then.
	 */
	private TextView passwordField;

	public WifiDetailDialog(Context context, WifiManagerWrapper connector, WifiManagerWrapper.WifiNetworkInfo networkState)
	{
		super(context);
		
		ThemeManager.getInstance();
		
		this.connector = connector;
		this.networkState = networkState;
		this.securityType = networkState.getSecurity();
	}

	private void addInfoRow(ViewGroup layout, int labelId, String text) {
		Context context = mContext;
		View row = ThemedLayoutInflater.from(context)
				.inflate(2131493724, layout, false);
		TextView labelView = (TextView) row.findViewById(2131298346);
		TextView textView = (TextView) row.findViewById(2131299611);
		labelView.setText(labelId);
		textView.setText(text);
		layout.addView(row);
	}

	private WifiConfiguration buildConfiguration() {
		WifiConfiguration w = new WifiConfiguration();
		// The SSID is stored in quoted form, as WifiConfiguration expects.
		w.SSID = WifiManagerWrapper.WifiNetworkInfo.convertToQuotedString(this.networkState.getSsid());
		switch (this.securityType) {
		case 0:
			w.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case 2:
			w.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			// An empty password leaves preSharedKey unset.
			if (this.passwordField.length() != 0) {
				String password = this.passwordField.getText().toString();
				// Exactly 64 hex digits are stored raw as the key. Any other text is wrapped in
				// double quotes as a passphrase, so "secret123" becomes "\"secret123\"".
				if (password.matches("[0-9A-Fa-f]{64}")) {
					w.preSharedKey = password;
				} else {
					w.preSharedKey = '"' + password + '"';
				}
			}
			break;
		default:
			// Any security type other than 0 or 2 gives null, which the confirm handler reports
			// with a toast.
			return null;
		}
		return w;
	}

	private void updatePasswordField() {
		if (this.securityType == 0) {
			this.contentView.findViewById(2131297365).setVisibility(View.GONE);
		} else {
			this.contentView.findViewById(2131297365).setVisibility(View.VISIBLE);
			// The listeners are attached only once, because later calls find the field already
			// bound.
			if (this.passwordField == null) {
				this.passwordField = (TextView) this.contentView.findViewById(2131298487);
				this.passwordField.addTextChangedListener(this);
				CheckBox password = (CheckBox) this.contentView.findViewById(2131299058);
				password.setOnClickListener(this);
			}
		}
	}

	private void updateConfirmButton() {
		if (this.securityType == 2) {
			// For WPA-PSK, confirm stays disabled until the password has at least 8 characters.
			// With 7 characters it is disabled, with 8 it is enabled.
			if (this.passwordField.length() < 8) {
				this.confirmButton.setEnabled(false);
				return;
			}
		}

		this.confirmButton.setEnabled(true);
	}

	public void afterTextChanged(Editable s) {
		updateConfirmButton();
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onClick(View view) {
		// The checkbox switches the field between a visible and a masked password, keeping the
		// text class.
		this.passwordField.setInputType(InputType.TYPE_CLASS_TEXT
				| (((CheckBox) view).isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						: InputType.TYPE_TEXT_VARIATION_PASSWORD));
	}

	protected void onCreate(Bundle bundle) {
		this.contentView = ThemedLayoutInflater.from(mContext)
				.inflate(2131493723, null);

		setContentView(this.contentView);

		Context context = getContext();
		Resources res = context.getResources();

		setTitle(WifiManagerWrapper.getDisplaySsid(networkState.getSsid()));

		NetworkInfo.DetailedState state = this.networkState.getState();
		ViewGroup layout = (ViewGroup) this.contentView.findViewById(R.id.info);
		if (state != null) {
			addInfoRow(layout, 2131823639, WifiManagerWrapper.NetworkStateFormatter.format(getContext(), state));
		}
		String[] securityNames = res.getStringArray(2130903070);
		// The security value is used directly as an index into the string array, so it must lie
		// within that array.
		addInfoRow(layout, 2131823631, securityNames[this.networkState.getSecurity()]);

		int linkSecurityType = this.networkState.getLinkSecurityType();
		if (linkSecurityType != -1) {
			String[] linkSecurityNames = res.getStringArray(2130903071);
			addInfoRow(layout, 2131823634, linkSecurityNames[linkSecurityType]);
		}

		WifiInfo w = this.networkState.getWifiInfo();
		if (w != null) {
			addInfoRow(layout, 2131823635, w.getLinkSpeed() + WifiInfo.LINK_SPEED_UNITS);
			int dwnIp = w.getIpAddress();
			// An address of 0 means none has been assigned, so that row is skipped.
			if (dwnIp != 0) {
				addInfoRow(layout, 2131823621, Formatter.formatIpAddress(dwnIp));
			}
		}

		// The confirm button, and with it the password field, appears only for networks that are
		// not connected and whose link security type is not -1.
		if ((state != NetworkInfo.DetailedState.CONNECTED) && (linkSecurityType != -1)) {
			updatePasswordField();
			this.confirmButton = setConfirmButton(context.getString(2131820602), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					WifiConfiguration w = buildConfiguration();
					// The dialog is dismissed in both cases; without a configuration a toast
					// explains the failure.
					if (w == null) {
						WifiDetailDialog.this.dismiss();
						ToastUtils.show(mContext, 2131823611, Toast.LENGTH_LONG);
					}else {
						WifiDetailDialog.this.dismiss();
						WifiDetailDialog.this.connector.connect(w);
					}

				}
			});
		}

		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				WifiDetailDialog.this.dismiss();
			}
		};
		// With no confirm button, Cancel becomes the only button.
		if (this.confirmButton == null) {
			setSingleButton(context.getString(2131821184), cancel);
		} else {
			setCancelButton(context.getString(2131821184), cancel);
		}

		// updateConfirmButton runs only after the base onCreate, so the initial enabled state is
		// applied to the button once it has been set up.
		super.onCreate(bundle);

		if (this.confirmButton != null)
			updateConfirmButton();
	}

	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// The selected position is taken as the new security type, then the password field and
		// button are refreshed to match it.
		this.securityType = position;
		updatePasswordField();
		updateConfirmButton();
	}

	public void onNothingSelected(AdapterView parent) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
