/*
 * Drives the start screen, from which the user either joins a room over Wi-Fi as a client or hosts
 * one over the device hotspot as a server. Three receivers feed it. System Wi-Fi and hotspot state
 * changes swap the fab layout and show or hide the Wi-Fi and hotspot panels, while messages from
 * the app's own services, sent with this class's name as the action, drive the password dialog,
 * the main button's clickability and the server switch. The receivers write the radio flags
 * straight into the StartPresenterImpl's state, and they only work once onCreate has built the
 * views and the presenter. Supplicant state is watched only while Wi-Fi is on and coarse location
 * is granted, and each change reaches the presenter as a WifiConnectionInfo.
 */
package ru.obmedex.wifinet.start.mvp;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager2.widget.ViewPager2;

import app.share.Utils;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.share.AppSettings;
import app.main.SharingActivity;
import app.network.client.PasswordDialogFragment;
import d.a.a.k.transport.Message2;
import app.shimmer.GradientShimmer;
import app.shimmer.ShimmerTask;
import app.wifi.WifiConnectionInfo;
import app.start.CredentialsWatcher;
import app.start.DrawerPageListener;
import app.start.EntranceTypeListener;
import app.start.RoomNameWatcher;
import app.start.StartPresenter;
import app.start.StartPresenterImpl;
import app.start.StartView;
import app.start.ViewRemovingListener;
import app.wifi.HotspotStateReader;

import java.util.Timer;
import java.util.TimerTask;

import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.console.ConsoleActivity;
import ru.obmedex.wifinet.room.client.ClientActivity;
import ru.obmedex.wifinet.room.client.ClientService;
import ru.obmedex.wifinet.room.server.ServerActivity;
import ru.obmedex.wifinet.room.server.back.ServerService;
import ru.obmedex.wifinet.start.donation.DonationActivity;

/**
 * The presenter calls back into showView, hideFab, setMainActionIcon and the like through
 * StartView, and the receivers below reach the activity by casting startPresenter.view back to
 * StartActivity, so the attached view must be this class.
 */
public class StartActivity extends SharingActivity implements StartView {
	/** Для проверки, включен ли роутер. */
	public HotspotStateReader apStateChecker;
	public WifiManager wifiManager;
	public FloatingActionButton mainActionFab;
	public FloatingActionButton wifiFab;
	public FloatingActionButton apFab;
	public TextView connectionInfoView;
	public View passwordVisibilityView;
	public BottomAppBar bottomAppBar;
	// Анимация
	public GradientShimmer colorAnimator;
	// Настройки.
	public EditText roomNameEdit;
	public EditText roomPasswordEdit;
	public TextView serverSwitchText;
	public CheckBox serverSwitch;
	public Spinner signInTypeSpinner;
	// Сервис сервера
	public Intent serverIntent;
	public StartPresenter presenter;
	public ConstraintLayout fragmentRoot;
	public PasswordDialogFragment passwordDialog;
	public TextView roomPasswordLabel;
	// Приёмники сообщений.
	public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		// Dispatches on the integer code of the service message, and codes not listed are ignored.
		// Most branches make mainActionFab clickable again, because the client path of its click
		// handler disables it until a reply arrives.
		@Override
		public void onReceive(Context context, Intent intent) {
			// The cast assumes every broadcast on this action carries a Message2 under
			// "action_extra"; a missing extra gives null and the switch on message.code throws.
			Message2 message = (Message2) intent.getSerializableExtra("action_extra");

			switch (message.code) {
				case 100: // Комната не найдена
					showToast(R.string.room_is_not_detected);
					mainActionFab.setClickable(true);
					break;
				case 103: // Для входа нужен пароль
					mainActionFab.setClickable(true);
					// The prompt carries the room name from params under "name". When the dialog
					// finishes, the listener drops the reference, re-enables the button and sends
					// code 12564235 to ClientService, limited to this package by setPackage.
					passwordDialog = PasswordDialogFragment.newInstance(getResources().getString(R.string.you_are_connecting_to_server) + " '" + message.params.get("name") + "'.", getResources().getString(R.string.enter_password));
					passwordDialog.listener = new PasswordDialogFragment.Listener() {
						@Override
						public void onFinish() {
							passwordDialog = null;
							mainActionFab.setClickable(true);
							Intent intent = new Intent(ClientService.class.getName());
							intent.setPackage(getPackageName());
							intent.putExtra("action_extra", 12564235);
							sendBroadcast(intent);
						}
					};
					passwordDialog.show(getSupportFragmentManager(), "password_dialog");
					break;
				// Only an open dialog is refreshed. The update is skipped when the name is missing
				// or connectionId is anything but -1, and unboxing a missing connectionId to int
				// would throw.
				case 306: // Обновление имени сервера в диалоге пароля
					if (passwordDialog != null) {
						String name = (String) message.params.get("name");
						if (name == null) {
							break;
						}
						if ((int) message.params.get("connectionId") != -1) {
							break;
						}
						String text = getResources().getString(R.string.you_are_connecting_to_server) + " '" + name + "'.";
						// The name view exists only after the dialog's view is created, so an
						// update arriving earlier is dropped.
						if (passwordDialog.isViewCreated) {
							passwordDialog.networkNameView.setText(text);
						}
					}
					break;
				// Unlike the 210 branch, the listener is left attached when the dialog is
				// dismissed here.
				case 500:
					if (passwordDialog != null) {
						passwordDialog.dismissInternal(false, false);
						passwordDialog = null;
					}
					mainActionFab.setClickable(true);
					break;
				case 210: // Вход выполнен
					// The listener is detached before dismissal, and the button is not re-enabled
					// here because onResume does that when the user comes back from
					// ClientActivity.
					if (passwordDialog != null) {
						passwordDialog.listener = null;
						passwordDialog.dismissInternal(false, false);
						passwordDialog = null;
					}
					startActivity(new Intent(StartActivity.this, ClientActivity.class));
					break;
				case 211:
					mainActionFab.setClickable(true);
					break;
				// The isChecked test avoids a redundant setChecked. A real change fires
				// onServerSwitchChanged, which for true starts ServerService if it is not running,
				// and for false (code 515126) sends 515126 back to ServerService.
				case 515125: // Сервер включен
					serverSwitchText.setText(R.string.server_enabled);
					if (!serverSwitch.isChecked()) {
						serverSwitch.setChecked(true);
					}
					break;
				case 515126: // Сервер выключен
					serverSwitchText.setText(R.string.server_disabled);
					if (serverSwitch.isChecked()) {
						serverSwitch.setChecked(false);
					}
					break;
			}
		}
	};
	// Приёмник изменения состояния Wi-fi.
	public BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		// Only the enabled and disabled states are handled, so transitional states such as
		// enabling leave the screen untouched.
		@Override
		public void onReceive(Context context, Intent intent) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			StartPresenterImpl startPresenter = (StartPresenterImpl) presenter;
			switch (wifiState) {
				// Wi-Fi on moves the fabs into the corner layout and shows the Wi-Fi panel. If
				// location is already granted, supplicant watching starts; otherwise the
				// permission is requested with code 0, answered in onRequestPermissionsResult.
				case WifiManager.WIFI_STATE_ENABLED: {
					startPresenter.state.wifiEnabled = true;
					StartActivity view = (StartActivity) startPresenter.view;
					view.applyFabMargins();
					view.showView(R.id.start_wifi_fragment_root);
					view.hideFab(R.id.general_start_wifi_enable_fab);
					if (!Utils.hasPermission(view, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						Utils.requestPermission(view, Manifest.permission.ACCESS_COARSE_LOCATION, 0);
					} else {
						view.registerSupplicantReceiver();
					}
					break;
				}
				// Wi-Fi off brings back the centred layout only when the hotspot is also off,
				// since either radio keeps the corner layout. The supplicant receiver is
				// unregistered and nulled so that onPause, onDestroy and
				// registerSupplicantReceiver skip it.
				case WifiManager.WIFI_STATE_DISABLED: {
					startPresenter.state.wifiEnabled = false;
					StartActivity view = (StartActivity) startPresenter.view;
					view.showFab(R.id.general_start_wifi_enable_fab);
					view.setMainActionIcon(R.drawable.ic_opened_door_mask);
					view.hideView(R.id.start_wifi_fragment_root);
					if (!startPresenter.state.apEnabled) {
						view.resetFabLayout();
					}
					// Отключение приёмника состояния подключения
					if (view.supplicantReceiver != null) {
						view.unregisterReceiver(view.supplicantReceiver);
						view.supplicantReceiver = null;
					}
					break;
				}
			}
			// Runs after the switch, so right after a permission request it reports false until
			// the user answers.
			if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
				((StartPresenterImpl) presenter).setLocationGranted(Utils.hasPermission(StartActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION));
			}
		}
	};
	// Приёмник изменения состояния подключения Wi-fi.
	public BroadcastReceiver supplicantReceiver;
	// Приёмник изменения состояния роутера.
	// Константы состояния точки доступа скрыты в SDK: 11 - выключена, 13 - включена, 14 - ошибка.
	public BroadcastReceiver apStateReceiver = new BroadcastReceiver() {
		// A missing extra defaults to 14, which matches neither case, so nothing changes.
		@Override
		public void onReceive(Context context, Intent intent) {
			StartPresenterImpl startPresenter = (StartPresenterImpl) presenter;
			switch (intent.getIntExtra("wifi_state", 14)) {
				// Hotspot on also shows the main fab and starts the shimmer by setting
				// colorAnimator.enabled.
				case 13: {
					startPresenter.state.apEnabled = true;
					StartActivity view = (StartActivity) startPresenter.view;
					view.applyFabMargins();
					view.showView(R.id.start_ap_fragment_root);
					view.hideFab(R.id.general_start_ap_enable_fab);
					view.showFab(R.id.general_start_main_action_fab);
					view.enableColorAnimation();
					break;
				}
				// The main fab stays visible when Wi-Fi is still on, because only resetFabLayout
				// hides it.
				case 11: {
					startPresenter.state.apEnabled = false;
					StartActivity view = (StartActivity) startPresenter.view;
					view.showFab(R.id.general_start_ap_enable_fab);
					view.hideView(R.id.start_ap_fragment_root);
					if (!startPresenter.state.wifiEnabled) {
						view.resetFabLayout();
					}
					break;
				}
			}

		}
	};

	/**
	 * Restores the centred layout used when neither radio is on. It hides the main fab, stops the
	 * shimmer, zeroes the margins from applyFabMargins, shows the hint texts and chains the two
	 * fabs side by side at the top of the root. beginDelayedTransition before applyTo animates the
	 * move.
	 */
	public void resetFabLayout() {
		mainActionFab.hide();
		colorAnimator.enabled = false;
		((ConstraintLayout.LayoutParams) wifiFab.getLayoutParams()).setMargins(0, 0, 0, 0);
		((ConstraintLayout.LayoutParams) apFab.getLayoutParams()).setMargins(0, 0, 0, 0);
		showView(R.id.general_start_wifi_enable_text_view);
		showView(R.id.general_start_ap_enable_text_view);
		showView(R.id.general_start_or_text_view);
		// Cloning the live constraints keeps every other view as it is, and only the two fabs are
		// re-linked.
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(fragmentRoot);
		constraintSet.connect(R.id.general_start_ap_enable_fab, ConstraintSet.TOP, R.id.general_start_fragment_root, ConstraintSet.TOP);
		constraintSet.connect(R.id.general_start_ap_enable_fab, ConstraintSet.START, R.id.general_start_wifi_enable_fab, ConstraintSet.END);
		constraintSet.connect(R.id.general_start_wifi_enable_fab, ConstraintSet.TOP, R.id.general_start_fragment_root, ConstraintSet.TOP);
		constraintSet.connect(R.id.general_start_wifi_enable_fab, ConstraintSet.START, R.id.general_start_fragment_root, ConstraintSet.START);
		constraintSet.connect(R.id.general_start_wifi_enable_fab, ConstraintSet.END, R.id.general_start_ap_enable_fab, ConstraintSet.START);
		TransitionManager.beginDelayedTransition(fragmentRoot, null);
		constraintSet.applyTo(fragmentRoot);
	}

	/**
	 * Moves both fabs to the end edge of the root, above the bottom bar. The bottom offset is the
	 * middle margin plus the height from Utils.getActionBarHeight, so the fabs clear the bar.
	 */
	public void applyFabMargins() {
		ConstraintLayout.LayoutParams wifiParams = (ConstraintLayout.LayoutParams) wifiFab.getLayoutParams();
		int margin = getResources().getDimensionPixelSize(R.dimen.middle_margin);
		// For example, with middle_margin at 16 px and a bar height of 56 px, both fabs get an end
		// margin of 16 and a bottom margin of 72.
		int offset = margin + Utils.getActionBarHeight(getTheme(), getResources());
		wifiParams.setMargins(0, 0, margin, offset);
		// setMargins sets the right margin only, so on API 17 and later the end margin is set too,
		// which places the fab correctly in right-to-left layouts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wifiParams.setMarginEnd(margin);
		}
		ConstraintLayout.LayoutParams apParams = (ConstraintLayout.LayoutParams) apFab.getLayoutParams();
		apParams.setMargins(0, 0, margin, offset);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			apParams.setMarginEnd(margin);
		}
		hideView(R.id.general_start_wifi_enable_text_view);
		hideView(R.id.general_start_ap_enable_text_view);
		hideView(R.id.general_start_or_text_view);
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(fragmentRoot);
		// Clearing top and start releases the chain built by resetFabLayout. Only the Wi-Fi fab
		// gets a new end link here, and the hotspot fab keeps its remaining constraints.
		constraintSet.clear(R.id.general_start_ap_enable_fab, ConstraintSet.TOP);
		constraintSet.clear(R.id.general_start_ap_enable_fab, ConstraintSet.START);
		constraintSet.clear(R.id.general_start_wifi_enable_fab, ConstraintSet.TOP);
		constraintSet.clear(R.id.general_start_wifi_enable_fab, ConstraintSet.START);
		constraintSet.connect(R.id.general_start_wifi_enable_fab, ConstraintSet.END, R.id.general_start_fragment_root, ConstraintSet.END);
		TransitionManager.beginDelayedTransition(fragmentRoot, null);
		constraintSet.applyTo(fragmentRoot);
	}

	/**
	 * Runs on user taps and also on setChecked calls from actionReceiver and the main fab. Turning
	 * it on starts ServerService only when it is not already running. Turning it off sends code
	 * 515126 to ServerService as a package-limited broadcast.
	 */
	public void onServerSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
		serverSwitchText.setText(getResources().getString(isChecked ? R.string.server_enabled : R.string.server_disabled));

		if (isChecked) {
			if (!Utils.isServiceRunning(this, ServerService.class.getName())) {
				startService(serverIntent);
			}
		} else {
			// Запрос на выключение сервера
			Activity view = (StartActivity) ((StartPresenterImpl) presenter).view;
			Intent intent = new Intent(ServerService.class.getName());
			intent.setPackage(getPackageName());
			intent.putExtra("action_extra", 515126);
			view.sendBroadcast(intent);
		}
	}

	public void enableColorAnimation() {
		colorAnimator.enabled = true;
	}

	@Override
	public void showFab(int fabId) {
		FloatingActionButton fab = findViewById(fabId);
		fab.show(null, true);
	}

	/**
	 * The views, wifiManager and the presenter are all set up before the receivers are registered
	 * at the end, because the handlers cast presenter and touch the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);

		// Получаем размеры экрана
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Создание интента сервиса сервера
		serverIntent = new Intent(this, ServerService.class);

		final AppSettings appSettings = new AppSettings(this);

		fragmentRoot = findViewById(R.id.general_start_fragment_root);
		wifiFab = findViewById(R.id.general_start_wifi_enable_fab);
		apFab = findViewById(R.id.general_start_ap_enable_fab);
		// Opens the system tethering screen by explicit component name. The toast reflects the
		// hotspot state at click time, before the user changes anything.
		apFab.setOnClickListener(clicked -> {
			Intent intent = new Intent();
			intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
			startActivity(intent);
			showToast(apStateChecker.isHotspotActive() ? R.string.disable_access_point : R.string.enable_access_point);
		});
		// When the hotspot is on, this fab opens the hotspot settings instead of enabling Wi-Fi.
		wifiFab.setOnClickListener(clicked -> {
			if (apStateChecker.isHotspotActive()) { // Роутер включен
				apFab.callOnClick();
			} else { // Роутер выключен
				wifiManager.setWifiEnabled(true);
			}
		});

		mainActionFab = findViewById(R.id.general_start_main_action_fab);
		mainActionFab.hide();
		// Wi-Fi is checked first, so the client path wins if both radios report on, and with
		// neither on a tap does nothing.
		mainActionFab.setOnClickListener(clicked -> {
			if (wifiManager.isWifiEnabled()) { // Клиент
				if (!Utils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) { // Разрешение не дано
					Utils.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, 0);
					return;
				}
				// The button stays disabled until actionReceiver or onResume enables it again, so
				// repeated taps during a connection attempt are ignored.
				mainActionFab.setClickable(false);
				if (Utils.isServiceRunning(this, ClientService.class.getName())) { // Клиент включен
					Intent intent = new Intent(ClientService.class.getName());
					intent.setPackage(getPackageName());
					// A running ClientService is sent code 987457 instead of being started a
					// second time.
					intent.putExtra("action_extra", 987457);
					sendBroadcast(intent);
				} else { // Клиент выключен
					startService(new Intent(this, ClientService.class));
				}
			} else if (apStateChecker.isHotspotActive()) { // Сервер
				if (!Utils.isServiceRunning(this, ServerService.class.getName())) { // Сервер выключен
					// Включаем его.
					startService(new Intent(this, ServerService.class));
					// setChecked(true) also fires onServerSwitchChanged, which updates the switch
					// text.
					serverSwitch.setChecked(true);
				}
				startActivity(new Intent(this, ServerActivity.class));
				mainActionFab.setClickable(false);
			}
		});

		// Bottom bar
		bottomAppBar = findViewById(R.id.start_bottom_app_bar);
		bottomAppBar.setNavigationIcon(R.drawable.ic_menu);
		setSupportActionBar(bottomAppBar);
		// Анимация
		colorAnimator = new GradientShimmer(this, 2.0f, getResources().getColor(R.color.colorPrimaryRed), getResources().getColor(R.color.colorPrimaryBlue), getResources().getColor(R.color.colorPrimaryRed));
		// Всё, что находится в этой группе, относится к Wi-fi клиенту
		connectionInfoView = findViewById(R.id.start_wifi_connection_info);
		// Пятое нажатие открывает консоль.
		connectionInfoView.setOnClickListener(new View.OnClickListener() {
			// The counter lives in this listener instance, so it persists across taps and resets
			// to 0 after the fifth one.
			int clickCount = 0;

			@Override
			public void onClick(View v) {
				clickCount++;
				if (clickCount == 5) {
					clickCount = 0;
					startActivity(new Intent(StartActivity.this, ConsoleActivity.class));
				}
			}
		});

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Кнопка открытия настроек Wi-fi.
		FloatingActionButton fabWifiOpen = findViewById(R.id.start_wifi_open_fab);
		fabWifiOpen.setOnClickListener(clicked -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
		// Drawer
		drawerLayout = findViewById(R.id.drawer_layout);
		ViewPager2 viewPager = drawerLayout.findViewById(R.id.free_objects_view_pager);
		viewPager.registerOnPageChangeCallback(new DrawerPageListener(this));

		// Picks which service setUp checks, with the same Wi-Fi-first order as the main fab, and
		// leaves it null when neither radio is on.
		String serviceToCheckBonded = null;

		if (wifiManager.isWifiEnabled()) {
			serviceToCheckBonded = ClientService.class.getName();
		} else if (new HotspotStateReader(wifiManager).isHotspotActive()) {
			serviceToCheckBonded = ServerService.class.getName();
		}

		setUp(appSettings, serviceToCheckBonded);

		apStateChecker = new HotspotStateReader(wifiManager);

		roomNameEdit = findViewById(R.id.start_ap_room_name_edit_text);
		roomNameEdit.addTextChangedListener(new RoomNameWatcher(this));

		signInTypeSpinner = findViewById(R.id.start_ap_sign_in_type_spinner);
		String[] signInTypeOptions = new String[]{
				getResources().getString(R.string.opened),
				getResources().getString(R.string.by_request),
				getResources().getString(R.string.by_password)};
		ArrayAdapter<?> arrayAdapter = new ArrayAdapter<>(
				this, android.R.layout.simple_list_item_1, signInTypeOptions
		);
		signInTypeSpinner.setAdapter(arrayAdapter);
		signInTypeSpinner.setOnItemSelectedListener(new EntranceTypeListener(this));

		roomPasswordLabel = findViewById(R.id.start_ap_room_password_text_view);
		roomPasswordEdit = findViewById(R.id.start_ap_room_password_edit_text);
		roomPasswordEdit.addTextChangedListener(new CredentialsWatcher(this));

		FloatingActionButton apNameSetFab = findViewById(R.id.start_ap_room_name_set_fab);
		// Passes the current texts of both fields to the presenter's saveRoomConfig, even if
		// empty.
		apNameSetFab.setOnClickListener(clicked -> ((StartPresenterImpl) presenter).saveRoomConfig(roomNameEdit.getText().toString(), roomPasswordEdit.getText().toString()));

		passwordVisibilityView = findViewById(R.id.start_ap_password_visibility_view);
		passwordVisibilityView.setOnClickListener(clicked -> {
			// The selection end is read before the transformation changes and set again
			// afterwards, so the cursor keeps its place.
			int position = roomPasswordEdit.getSelectionEnd();
			// A null transformation means the password is shown, so this branch masks it and swaps
			// the icon to match.
			if (roomPasswordEdit.getTransformationMethod() == null) {
				roomPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordVisibilityView.setBackground(getResources().getDrawable(R.drawable.ic_visibility_mask));
			} else {
				roomPasswordEdit.setTransformationMethod(null);
				passwordVisibilityView.setBackground(getResources().getDrawable(R.drawable.ic_visibility_off_mask));
			}
			roomPasswordEdit.setSelection(position);
		});
		// Переключатель сервера.
		// Присвоение переменной
		serverSwitchText = findViewById(R.id.start_ap_room_server_switch_text_view);
		serverSwitch = findViewById(R.id.start_ap_room_server_switch);
		// Отображение соответствующего
		// статуса в текстовом поле.
		serverSwitchText.setText(
				getResources().getString(
						Utils.isServiceRunning(this, ServerService.class.getName()) ? R.string.server_enabled : R.string.server_disabled
				)
		);
		// Set before the listener is attached, so this initial value neither starts nor stops the
		// service.
		serverSwitch.setChecked(Utils.isServiceRunning(this, ServerService.class.getName()));
		// Управление сервером при изменении
		// его состояния.
		serverSwitch.setOnCheckedChangeListener(this::onServerSwitchChanged);

		// The presenter receives the radio states as of creation, and the receivers keep its state
		// flags current afterwards.
		presenter = new StartPresenterImpl(
				appSettings,
				wifiManager.isWifiEnabled(),
				new HotspotStateReader(wifiManager).isHotspotActive()
		);
		((StartPresenterImpl) presenter).attachView(this);
		// Регистрация BroadcastReceiver для Wi-fi и роутера
		registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		registerReceiver(apStateReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
		// Сообщения от сервисов приложения.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver, new IntentFilter(StartActivity.class.getName()), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, new IntentFilter(StartActivity.class.getName()));
		}

		// Скрытие лого
		new Timer().schedule(new Overlay(this), 1300);
	}

	/**
	 * The task that hides the logo: it slides the logo off the screen to the right, and
	 * ViewRemovingListener then removes it from the drawer layout.
	 */
	public static class Overlay extends TimerTask {
		public final StartActivity activity;

		public Overlay(StartActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The logo slides right by the full screen width over 200 ms.
			activity.runOnUiThread(() -> {
				// Получаем размеры экрана
				DisplayMetrics displaymetrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				LinearLayout logoLayout = activity.findViewById(R.id.logo);
				TranslateAnimation animate = new TranslateAnimation(0, displaymetrics.widthPixels, 0, 0);
				animate.setDuration(200);
				animate.setAnimationListener(new ViewRemovingListener(this, logoLayout));
				logoLayout.startAnimation(animate);
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home item is the navigation icon of the bottom bar, which serves as the action
			// bar. Missing files are pruned from the settings only when storage permission is
			// granted, and the saved file and package lists are loaded into the selection either
			// way.
			case android.R.id.home: {
				boolean storageGranted = Utils.hasPermission(
						this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				);
				StartPresenterImpl startPresenter = (StartPresenterImpl) presenter;
				if (storageGranted) {
					Utils.removeMissingFiles(startPresenter.settings);
				}
				String path = startPresenter.settings.getFilesToShare();
				String name = startPresenter.settings.getPackagesToShare();
				((SharingActivity) startPresenter.view).loadSelection(path, name);
				break;
			}
			case R.id.start_bottom_donation:
				startActivity(new Intent(this, DonationActivity.class));
				break;
		}
		// Both handled items still go on to the superclass, and its return value is returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops supplicant updates and the shimmer timer while the activity is paused, and onResume
	 * starts both again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Отключение Wi-fi приёмника
		if (supplicantReceiver != null) {
			unregisterReceiver(supplicantReceiver);
			supplicantReceiver = null;
		}
		// Остановка анимации
		Timer shimmerTimer = colorAnimator.timer;
		if (shimmerTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared and onResume
			// makes a fresh one.
			shimmerTimer.cancel();
			colorAnimator.timer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the main fab that a client or server tap disabled.
		mainActionFab.setClickable(true);
		if (wifiManager.isWifiEnabled()) { // Если Wi-fi включен
			if (Utils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				registerSupplicantReceiver();
			}
		}
		// Запуск анимации
		if (colorAnimator.timer != null) {
			colorAnimator.timer.cancel();
		}
		colorAnimator.timer = new Timer();
		// A 16 ms period gives about 62 ticks a second (1000 / 16 = 62.5), starting immediately.
		colorAnimator.timer.schedule(new ShimmerTask(colorAnimator, this, bottomAppBar), 0L, 16L);
	}

	@Override
	public void setMainActionIcon(int resourceId) {
		mainActionFab.setImageDrawable(getResources().getDrawable(resourceId));
	}

	@Override
	public void setTextById(int textViewId, String text) {
		((TextView) findViewById(textViewId)).setText(text);
	}

	@Override
	public void showToast(int text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void hideFab(int resourceId) {
		((FloatingActionButton) findViewById(resourceId)).hide();
	}

	@Override
	public void hideView(int resourceId) {
		findViewById(resourceId).setVisibility(View.GONE);
	}

	@Override
	public void showView(int resourceId) {
		findViewById(resourceId).setVisibility(View.VISIBLE);
	}

	@Override
	public void registerSupplicantReceiver() {
		// Повторная регистрация заменяет прежний приёмник.
		if (supplicantReceiver != null) {
			unregisterReceiver(supplicantReceiver);
		}
		supplicantReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// EXTRA_SUPPLICANT_ERROR is absent from most broadcasts, so the -1 default takes
				// the normal branch, and only an authentication error replaces the reported state
				// with INVALID.
				WifiConnectionInfo info = new WifiConnectionInfo(wifiInfo);
				// Если произошла ошибка, то сохраняем недопустимое состояние
				if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
					info.state = SupplicantState.INVALID;
				} else { // Если всё нормально, то сохраняем текущее состояние подключения.
					info.state = supplicantState;
				}
				// The address stored is the gateway's, read from wifiManager when the broadcast
				// arrives.
				info.ip = Utils.getGatewayAddress(wifiManager);
				((StartPresenterImpl) presenter).onWifiStateChanged(info);
			}
		};
		registerReceiver(supplicantReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.start_bottom_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// The two radio receivers and the action receiver are always registered by onCreate and
		// are removed unconditionally. The supplicant receiver is removed only if it is set.
		super.onDestroy();

		((StartPresenterImpl) presenter).attachView(null);
		unregisterReceiver(wifiStateReceiver);
		unregisterReceiver(apStateReceiver);
		if (supplicantReceiver != null) {
			unregisterReceiver(supplicantReceiver);
		}
		unregisterReceiver(actionReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Code 0 is the coarse location request made by the Wi-Fi state receiver and the main fab.
		// An empty result array, as when the request is interrupted, counts as a denial and leaves
		// the warning visible.
		switch (requestCode) {
			case 0:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					hideView(R.id.start_wifi_location_warning);
					((StartPresenterImpl) presenter).setLocationGranted(true);
				}
				break;
		}
	}
}
