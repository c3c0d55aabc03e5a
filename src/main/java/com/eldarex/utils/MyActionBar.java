/*
 * Drives a custom action bar whose views already sit in the activity's layout. The constructor
 * looks up those views, wires the click and text listeners, and casts the activity to
 * MyActionBarListener. setStyle stores the old style and runs one private style method that shows,
 * hides and recolors the views. onClick then chooses an action from both the clicked view and the
 * current style, calling either the activity or a screen listener registered through the add and
 * remove methods. initialize must run, and its layout callback must fire, before the methods that
 * move the bar, because that callback measures the bar and finds the frame whose top margin they
 * change. Typing an address starts AutoComplete tasks, which fill a shared prediction list that
 * the adapter displays.
 */
package com.eldarex.utils;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarex.activities.R;
import com.eldarex.data_holders.AddresAutoComplete;
import com.eldarex.dialogs.PleaseWaitDialog;
import com.eldarex.fragments.FragmentMyEvents;
import com.eldarex.fragments.MainFragmentListener;
import com.eldarex.fragments.MainFragmentListener.ContactUsListener;
import com.eldarex.general.App;
import com.eldarex.listeners.ActionBarNewEventListener;
import com.eldarex.listeners.ChooseLocationListener;
import com.eldarex.listeners.MyEventsListener;
import com.eldarex.tasks.ShareEventTask;
import com.eldarex.tasks.ShareEventTask.OnShareCompletedListener;
import com.parse.ParseUser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves the left, right, next, cancel and both clear views, and it switches on
 * the id of the clicked view.
 */
@SuppressWarnings("unused")
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
/**
 * custom action bar
 *
 */
public class MyActionBar implements OnClickListener {

	private Activity activity;
	private FragmentManager fm;

	/**
	 * Resized only by setStatusBarHeight.
	 */
	private View statusBar;
	private LinearLayout actionBarLayout;

	private TextView title;
	private TextView cancel;
	private TextView next;

	/**
	 * getLeftIconTag unboxes this view's tag as an Integer, so the icon should be set together
	 * with its tag, as setLeftIcon and the style methods do, before a CreateEvent left click reads
	 * it.
	 */
	private ImageView rightBtn;
	private ImageView leftBtn;
	private ImageView imageTitle;
	private ImageView clear;
	private ImageView clearAddress;
	private LinearLayout titleLayout;
	private LinearLayout myEventsLayout;
	private RelativeLayout searchLayout;
	private EditText searchEditText;
	private RelativeLayout chooseLocationLayout;
	private AutoCompleteTextView etAddress;

	/**
	 * Written by AutoComplete.onPostExecute and read by the adapter and the item click handler. It
	 * is null until the first task finishes and after a failed request, and getCount treats null
	 * as zero entries.
	 */
	private ArrayList<AddresAutoComplete> googlePlacesResultList;
	/**
	 * The single adapter instance. setAddress detaches it and then attaches it again.
	 */
	private PlacesAutoCompleteAdapter adapter;

	/**
	 * layout reference that set on the entire activity to change state of
	 * search mode on the screen
	 */
	private LinearLayout overlayLayout;
	/**
	 * layout reference represent all layout to be hidden when list down
	 */
	private FrameLayout myActionBarMainLayoyt;

	/**
	 * Set by casting the activity at the end of the constructor, so an activity that does not
	 * implement MyActionBarListener fails there with a ClassCastException.
	 */
	private MyActionBarListener mActionBarListener;
	/**
	 * Kept in a field so the callback can pass itself to removeOnGlobalLayoutListener and run only
	 * once.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener myObserverListener;
	/**
	 * These screen listeners stay null until their add method is called. onClick uses them without
	 * a null check, so the matching add call must come before the style that relies on them is
	 * active.
	 */
	private ActionBarNewEventListener newEventListener;
	private ChooseLocationListener.OnAddressSelectedListener onAddressSelectListener;
	private MyEventsListener.OnEditEventListener onEditEventListener;
	private MainFragmentListener.ContactUsListener contactUsListener;

	/**
	 * The lowercased ISO country of the network. AutoComplete adds it as a components filter to
	 * restrict predictions.
	 */
	private String countryCode;

	/**
	 * Checked by onClick for next only in the Location and default branches. ContactUs and
	 * EditEvent clicks ignore it, because for those styles the listener on next is attached or
	 * removed instead.
	 */
	public boolean nextBtnEnabled = false;

	/**
	 * flag indicate the state of the action bar (hidden/showen)
	 */
	public boolean hidden = false;
	/**
	 * hieght of the action bar
	 */
	public static int actionBarHeight;
	/**
	 * param reference to add to the top of the whole activity to maintain that
	 * the main layout content wouldn't be behind the action bar
	 */
	public static FrameLayout.LayoutParams actionBarPadding;

	/**
	 * actionbar scroll state position
	 */
	private static int hiddenCounter = 0;
	/**
	 * reperents the current state
	 */
	private ActionBarStyle style;
	/**
	 * Holds the style that was active before the last setStyle call. Only the ShowEventLocation
	 * left click reads it, to choose which page to return to.
	 */
	private ActionBarStyle previousStyle;

	/**
	 * the styles the action bar can take
	 */
	public enum ActionBarStyle {
		/**
		 * setStyle dispatches on these values. onClick, reularStyle, searchStyle and the search
		 * watcher also branch on them.
		 */
		Feed, MyEvents, Settings, ChangeProfilePhoto, CreateEvent, CreateEventBackFromFinalStep, LoginWelcome, SignUp, Login, EventPage, OrderDetails, ZoozPayment, DonateTo, Location, EditableEvent, UnEditableEvent, EditEvent, AbouUs, TermOfUse, EventSummary, ShowEventLocation, ContactUs, LanguageSelection,
	}

	/**
	 * when false, the next text change of the address field runs no places
	 * query
	 */
	private boolean runPlacesQuery = true;
	private CircularImageView circularImage;

	/**
	 * Read once in the constructor for the "userHaveImage" flag.
	 */
	private SharedPreferences sp;

	/**
	 * The activity must already have its content view set, because every view is found through
	 * activity.findViewById. The activity must also implement MyActionBarListener.
	 */
	public MyActionBar(Activity activity, FragmentManager fm) {

		this.activity = activity;
		this.fm = fm;
		// Starts in Feed so that, before any setStyle call, search text filters the feed.
		style = ActionBarStyle.Feed;
		sp = PreferenceManager.getDefaultSharedPreferences(activity);

		// All later lookups search inside this layout, so the layout must contain each of these
		// ids. Otherwise the setOnClickListener calls below receive null.
		actionBarLayout = (LinearLayout) activity.findViewById(R.id.myActionBar);
		statusBar = activity.findViewById(R.id.statusBar);

		title = (TextView) actionBarLayout.findViewById(R.id.action_bar_text_title);
		cancel = (TextView) actionBarLayout.findViewById(R.id.action_bar_cancel);
		next = (TextView) actionBarLayout.findViewById(R.id.action_bar_next);
		rightBtn = (ImageView) actionBarLayout.findViewById(R.id.action_bar_right_icon);
		leftBtn = (ImageView) actionBarLayout.findViewById(R.id.action_bar_left_icon);
		imageTitle = (ImageView) actionBarLayout.findViewById(R.id.action_bar_image_title);
		clear = (ImageView) actionBarLayout.findViewById(R.id.action_bar_clear_editText);
		clearAddress = (ImageView) actionBarLayout.findViewById(R.id.cleare_address);

		titleLayout = (LinearLayout) actionBarLayout.findViewById(R.id.action_bar_title_layout);
		myEventsLayout = (LinearLayout) actionBarLayout.findViewById(R.id.action_bar_myEvents_layout);
		searchLayout = (RelativeLayout) actionBarLayout.findViewById(R.id.action_bar_search_layout);
		searchEditText = (EditText) actionBarLayout.findViewById(R.id.action_bar_search_editText);
		chooseLocationLayout = (RelativeLayout) actionBarLayout.findViewById(R.id.action_bar_coose_location_layout);
		etAddress = (AutoCompleteTextView) actionBarLayout.findViewById(R.id.address_autocomplete);

		circularImage = (CircularImageView) actionBarLayout.findViewById(R.id.action_bar_userImage);

		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		cancel.setOnClickListener(this);
		clear.setOnClickListener(this);
		clearAddress.setOnClickListener(this);
		etAddress = (AutoCompleteTextView) actionBarLayout.findViewById(R.id.address_autocomplete);

		TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// For example, a network ISO of "US" becomes "us", and AutoComplete sends it as
		// "&components=country:us".
		countryCode = manager.getNetworkCountryIso().toLowerCase();

		// Watches the address field. Each change with a non-empty field starts a new task, and
		// when runPlacesQuery is false one change is skipped and the flag is reset.
		etAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (runPlacesQuery) {
					if (etAddress.length() > 0) {
						// Each keystroke starts its own task. Whichever task finishes last
						// overwrites googlePlacesResultList, so the dropdown shows that task's
						// predictions.
						new AutoComplete(countryCode).execute(s.toString());
					}
				} else {
					runPlacesQuery = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon appears once the field has text and goes away when the field is
				// emptied, including the empty field left by the clear_address click.
				if (s.length() > 0 && clearAddress.getVisibility() == View.GONE) {
					clearAddress.setVisibility(View.VISIBLE);
				} else if (s.length() == 0) {
					clearAddress.setVisibility(View.GONE);
				}
			}
		});

		// The adapter shows googlePlacesResultList rather than its own item storage.
		adapter = new PlacesAutoCompleteAdapter(activity, R.layout.list_item_autocomplete_address);
		etAddress.setAdapter(adapter);

		etAddress.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// The clicked position indexes the same list the adapter displays, so arg2 selects
				// the entry that was tapped. onAddressSelectListener must have been set through
				// addChooseLocation.
				onAddressSelectListener.onAddressSelected(googlePlacesResultList.get(arg2).placeName, googlePlacesResultList.get(arg2).placeId);
				// Hide keyboard
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);
			}
		});

		// Search text only filters when the style is Feed or MyEvents. In every other style it
		// changes nothing but the clear icon.
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.equals("")) {
					clear.setVisibility(View.GONE);
				} else {
					switch (style) {
					case Feed:
						mActionBarListener.filterFeed(s);
						break;
					case MyEvents:
						mActionBarListener.filterMyEvents(s);
						break;

					default:
						break;
					}

					clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// A static object shared by every instance. Its top margin stays 0 until the initialize
		// callback sets it to the measured bar height, so views that took these params earlier
		// shift down at that point.
		actionBarPadding = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		mActionBarListener = (MyActionBarListener) activity;

		// Loads the cached picture only when the stored flag says one exists. Otherwise the view
		// keeps whatever its layout gives it.
		if (sp.getBoolean("userHaveImage", false)) {
			setUserImage();
		}
	}

	/**
	 * Looked up again on each search entry, because setRegularhMode sets overlayLayout back to
	 * null after fading it out. The padding params keep the overlay below the bar.
	 */
	private void initOverLay() {
		overlayLayout = (LinearLayout) activity.findViewById(R.id.overlay);
		overlayLayout.setLayoutParams(actionBarPadding);
	}

	public int getLeftIconTag() {
		return ((Integer) leftBtn.getTag()).intValue();
	}

	/**
	 * update user's image
	 */
	public void setUserImage() {
		// Reads userImage.jpg from the app's cache directory. The directory path comes from
		// dataDir on API 17 and later and is built from the package name on older releases.
		String path;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			path = activity.getApplicationInfo().dataDir + "/cache/";
		} else {
			path = "/data/data/" + activity.getPackageName() + "/cache/";
		}
		File imgFile = new File(new File(path), "userImage.jpg");
		circularImage.setImageDrawable(Drawable.createFromPath(imgFile.toString()));
	}

	public void setDefaultUserImage() {
		circularImage.setImageResource(R.drawable.default_pic);
	}

	/**
	 * show whole action bar
	 */
	public void showActionBar() {
		// Changes the existing params in place, resets the top margin to 0 and resets the scroll
		// counter. This needs the frame that the initialize callback looks up.
		android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) myActionBarMainLayoyt.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		myActionBarMainLayoyt.setLayoutParams(params);

		hidden = false;
		hiddenCounter = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.action_bar_left_icon:
			// For the left icon, the current style alone picks the action, except in CreateEvent
			// (where the icon tag decides) and in ShowEventLocation (where previousStyle decides).
			switch (style) {
			case Feed:
				mActionBarListener.toggleMenu();
				break;
			case MyEvents:
				mActionBarListener.toggleMenu();
				break;
			case LoginWelcome:
				mActionBarListener.goHome();
				break;
			case EventPage:
				mActionBarListener.goHome();
				break;
			case CreateEvent:
				// In CreateEvent the drawable tag, not the style, decides the action. A back icon
				// means a step back inside the flow, which needs newEventListener set through
				// addListener(). The close icon leaves to home.
				if (getLeftIconTag() == R.drawable.back_icon) {
					newEventListener.goBack();
				} else {
					mActionBarListener.goHome();
				}

				break;
			case Location:
				onAddressSelectListener.onCancelSelected();
				break;
			case EditableEvent:
				// EditableEvent and UnEditableEvent both return to My Events with the same
				// fragment, title, style, toggle flag and tag.
				mActionBarListener.goBackToMyEvents(FragmentMyEvents.getInstance(), "My Events", ActionBarStyle.MyEvents, true, "TAG_MY_EVENTS");
				break;
			case OrderDetails:
				mActionBarListener.goBackToEventPage(true);
				break;
			case ZoozPayment:
				mActionBarListener.popBackStack();
				break;
			case DonateTo:
				mActionBarListener.returnToCreateEventPage();
				break;
			case Settings:
				mActionBarListener.toggleMenu();
				break;
			case ChangeProfilePhoto:
				mActionBarListener.toggleMenu();
				break;
			case AbouUs:
				mActionBarListener.popBackStack();
				break;
			case ContactUs:
				mActionBarListener.popBackStack();
				break;
			case TermOfUse:
				mActionBarListener.popBackStack();
				break;
			case EventSummary:
				mActionBarListener.popBackStack();
				break;
			case EditEvent:
				onEditEventListener.onCancelEdit();
				break;
			case SignUp:
				mActionBarListener.popBackStack();
				break;
			case Login:
				mActionBarListener.popBackStack();
				break;

			case ShowEventLocation:
				// previousStyle is whatever style was active just before ShowEventLocation was
				// set. Any other setStyle call made in between changes which page this returns to.
				if (previousStyle.equals(ActionBarStyle.EventPage)) {
					mActionBarListener.goBackToEventPage();
				} else {
					mActionBarListener.goBackToEditableEventPage();
				}
				break;
			case UnEditableEvent:
				mActionBarListener.goBackToMyEvents(FragmentMyEvents.getInstance(), "My Events", ActionBarStyle.MyEvents, true, "TAG_MY_EVENTS");
				break;
			case LanguageSelection:
				mActionBarListener.popBackStack();
				break;
			default:
				break;
			}
			break;

		case R.id.cleare_address:
			// Setting empty text runs the address watcher. Its length check starts no query, and
			// afterTextChanged also hides the icon.
			etAddress.setText("");
			clearAddress.setVisibility(View.GONE);
			break;

		case R.id.action_bar_right_icon:
			// Feed and MyEvents open search, EditableEvent starts editing, EventPage shares the
			// active event, and all other styles ignore the right icon.
			switch (style) {
			case Feed:
				setSearchMode();
				break;

			case EditableEvent:
				onEditEventListener.onEditEvent();
				break;

			case MyEvents:
				setSearchMode();
				break;
			case EventPage:
				// The wait dialog stays up until the share task's completion callback hides it. A
				// toast appears only when that callback reports failure.
				final PleaseWaitDialog dialog = new PleaseWaitDialog(activity);
				dialog.setMessage("");
				dialog.show();
				new ShareEventTask(activity, App.getActiveEvent(), new OnShareCompletedListener() {

					@Override
					public void onShareCompleted(boolean success) {
						dialog.hide();
						if (!success) {
							Toast.makeText(activity, "Something went wrong...", Toast.LENGTH_LONG).show();
						}
					}
				});
				break;
			default:
				break;
			}
			break;

		// The constructor does not register next. This case is reached only after
		// setNextBtnEnabled has attached this class as its listener.
		case R.id.action_bar_next:

			switch (style) {
			case Location:
				if (nextBtnEnabled) {
					// The label decides the action. chooseLocationStyle sets the cancel string, so
					// a click cancels until setNextBtnText changes the label to exactly "Done".
					if (next.getText().toString().equals("Done")) {
						onAddressSelectListener.onDoneSelected();
					} else {
						onAddressSelectListener.onCancelSelected();
					}
				}
				break;
			case ContactUs:
				contactUsListener.onSendRequest();
				break;

			case EditEvent:
				onEditEventListener.updateEvent();
				break;

			default:
				// Next is disabled before nextStep, so a second quick tap does nothing until the
				// create-event flow enables it again. newEventListener must have been set through
				// addListener.
				if (nextBtnEnabled) {
					setNextBtnEnabled(false);
					newEventListener.nextStep();
				}
				break;
			}

			break;
		case R.id.action_bar_clear_editText:
			clearEditText();
			break;
		case R.id.action_bar_cancel:
			setRegularhMode();
			break;
		}
	}

	public void setActionBarTitle(String title) {

		this.title.setText(title);
	}

	/**
	 * set the hieght of the action bar and the padding that should be put on
	 * the top of the whole activity
	 */
	public void initialize() {
		// The height is zero until the bar is laid out, so the measuring happens in a global
		// layout callback rather than here.
		ViewTreeObserver observer = actionBarLayout.getViewTreeObserver();
		myObserverListener = new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				actionBarHeight = actionBarLayout.getHeight();
				// For example, a measured height of 150 px gives every view using actionBarPadding
				// a 150 px top margin, and changePosition allows offsets from 0 down to -149.
				actionBarPadding.setMargins(0, actionBarHeight, 0, 0);

				// The listener removes itself so that later layout passes do not measure again or
				// call actionBarReady again.
				removeOnGlobalLayoutListener(actionBarLayout, myObserverListener);
				mActionBarListener.actionBarReady();
				// This frame is found only after actionBarReady returns. On the first run, code
				// inside that callback cannot yet use showActionBar, show, hide, changePosition or
				// checkState.
				myActionBarMainLayoyt = (FrameLayout) activity.findViewById(R.id.actionBar);
			}
		};
		observer.addOnGlobalLayoutListener(myObserverListener);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void removeOnGlobalLayoutListener(View v, OnGlobalLayoutListener listener) {
		// The older method name is used below API 16 (JELLY_BEAN), where
		// removeOnGlobalLayoutListener does not exist.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	public void setRegularhMode() {
		// The overlay is non-null only after setSearchMode. The keyboard is hidden and the overlay
		// faded only when search had been opened.
		if (overlayLayout != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			overlayLayout.animate().setDuration(200).alpha(0).start();
		}
		// The 500 ms fade ends in reularStyle, which hides the search layout and restores the Feed
		// or MyEvents look. setListener replaces any listener an earlier fade left on this
		// animator.
		searchLayout.animate().setDuration(500).alpha(0).setListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				reularStyle();
				if (overlayLayout != null) {
					overlayLayout = null;
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		}).start();
	}

	public void setActionBarBackground(int color) {
		actionBarLayout.setBackgroundColor(color);
	}

	public void leftBtnperformClick() {
		leftBtn.performClick();
	}

	/**
	 * Only Feed and MyEvents get their full look back. In any other style this just hides the
	 * search layout.
	 */
	private void reularStyle() {
		// render search layout Invisible
		searchLayout.setVisibility(View.GONE);

		// check the needed layout and change it back to normal
		switch (style) {
		case Feed:
			// With a current Parse user, the bar gets app_turkiz and menu_icon. Without one, it
			// gets almost_transparent and icon_menu_green, and the tag follows the icon.
			if (ParseUser.getCurrentUser() != null) {
				actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.app_turkiz));
				leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_icon));
				leftBtn.setTag(R.drawable.menu_icon);
			} else {
				actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.almost_transparent));
				leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_menu_green));
				leftBtn.setTag(R.drawable.icon_menu_green);

			}
			titleLayout.setVisibility(View.VISIBLE);
			myEventsLayout.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			imageTitle.setVisibility(View.VISIBLE);
			leftBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			rightBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.search_icon));
			chooseLocationLayout.setVisibility(View.GONE);
			break;

		case MyEvents:
			myEventStyle();
			break;

		default:
			break;
		}
	}

	/**
	 * Used both by setStyle and when MyEvents leaves search mode.
	 */
	private void myEventStyle() {
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_icon));
		leftBtn.setTag(R.drawable.menu_icon);
		myEventsLayout.setVisibility(View.VISIBLE);
		actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.app_pink));
		searchLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.search_icon));
		next.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		chooseLocationLayout.setVisibility(View.GONE);
	}

	/**
	 * Runs when the search fade-in starts. It hides the buttons and the title or My Events layout
	 * and shows cancel as the only way out. Styles other than Feed and MyEvents keep their views
	 * unchanged.
	 */
	private void searchStyle() {
		switch (style) {
		case Feed:
			leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_icon));
			leftBtn.setTag(R.drawable.menu_icon);
			searchLayout.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.GONE);
			leftBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
			cancel.setVisibility(View.VISIBLE);
			break;

		case MyEvents:
			searchLayout.setVisibility(View.VISIBLE);
			leftBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
			myEventsLayout.setVisibility(View.GONE);
			cancel.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	private void settingsStyle() {
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_icon));
		leftBtn.setTag(R.drawable.menu_icon);
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.app_turkiz));
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(Color.WHITE);
		imageTitle.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the right icon's layout space, whereas GONE, used in other styles,
		// removes it.
		rightBtn.setVisibility(View.INVISIBLE);
		next.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		chooseLocationLayout.setVisibility(View.GONE);
	}

	/**
	 * Changes only the left icon and its tag. All other views keep whatever state the previous
	 * style left them in.
	 */
	private void aboutUsStyle() {
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);
	}

	/**
	 * Shows next labelled with the send string. Next stays inert until setNextBtnEnabled(true),
	 * which for ContactUs switches the text to bold and attaches the click listener.
	 */
	private void contactUsStyle() {
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);
		next.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
		next.setText(activity.getResources().getString(R.string.send));
	}

	/**
	 * Like aboutUsStyle, this touches only the left icon and its tag.
	 */
	private void termOfUseStyle() {
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);

	}

	private void changeProfilePictureStyle() {
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.menu_icon));
		leftBtn.setTag(R.drawable.menu_icon);
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.app_turkiz));
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(Color.WHITE);
		imageTitle.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		next.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		chooseLocationLayout.setVisibility(View.GONE);
	}

	private void loginWelcomeStyle() {
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.almost_transparent));
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(Color.BLACK);
		imageTitle.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		next.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);
		chooseLocationLayout.setVisibility(View.GONE);
	}

	/**
	 * The right icon becomes share_icon, and onClick's EventPage branch turns a tap on it into a
	 * share.
	 */
	private void eventPageStyle() {

		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent_white));
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		imageTitle.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		next.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		rightBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.share_icon));
		chooseLocationLayout.setVisibility(View.GONE);
	}

	/**
	 * The right icon shows edit_profile_icon and is visible, and onClick's EditableEvent branch
	 * turns a tap on it into onEditEvent.
	 */
	private void editableEventPageStyle() {
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent_white));
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setTextColor(Color.BLACK);
		title.setVisibility(View.VISIBLE);
		imageTitle.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		next.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		rightBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.edit_profile_icon));
		chooseLocationLayout.setVisibility(View.GONE);
	}

	/**
	 * Sets the same edit drawable as the editable page but makes it INVISIBLE, so the icon takes
	 * up space without showing. onClick ignores the right icon for this style in any case.
	 */
	private void unEditableEventPageStyle() {
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent_white));
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setTextColor(Color.BLACK);
		title.setVisibility(View.VISIBLE);
		imageTitle.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		next.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		rightBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.edit_profile_icon));
		chooseLocationLayout.setVisibility(View.GONE);
	}

	/**
	 * The left icon's visibility is not set here, so it stays as the previous style left it.
	 */
	private void eventSummaryStyle() {
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent_white));
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(Color.BLACK);
		imageTitle.setVisibility(View.GONE);
		rightBtn.setVisibility(View.INVISIBLE);
		next.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
		chooseLocationLayout.setVisibility(View.GONE);
		rightBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * chooseLocationLayout is not touched here, so it stays as the previous style left it.
	 */
	private void orderDetailsStyle() {
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.app_turkiz));
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(Color.WHITE);
		imageTitle.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		next.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
	}

	/**
	 * Like orderDetailsStyle, this leaves chooseLocationLayout as the previous style set it.
	 */
	private void zoozPaymentStyle() {

		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.app_turkiz));
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(Color.WHITE);
		imageTitle.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		next.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
	}

	/**
	 * The close icon tag makes a CreateEvent left click go home. Next gets the disabled color, but
	 * its listener and nextBtnEnabled are left as they were.
	 */
	private void createEventStyle() {
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_icon));
		leftBtn.setTag(R.drawable.close_icon);
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(Color.WHITE);
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(Color.BLACK);
		imageTitle.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
		next.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.GONE);
		next.setTextColor(activity.getResources().getColor(R.color.app_pink_disable));
		next.setText(activity.getResources().getString(R.string.next));
		chooseLocationLayout.setVisibility(View.GONE);
	}

	/**
	 * The next label becomes the done string. addOnEditEvenListener enables next, and an EditEvent
	 * click calls updateEvent.
	 */
	private void editEventStyle() {
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.almost_transparent));
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(Color.BLACK);
		imageTitle.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
		next.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.GONE);
		next.setTextColor(activity.getResources().getColor(R.color.app_pink));
		next.setText(activity.getResources().getString(R.string.done));
		chooseLocationLayout.setVisibility(View.GONE);
	}

	/**
	 * chooseLocationLayout is not touched here, so it keeps its previous state.
	 */
	private void donateToStyle() {
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(Color.WHITE);
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(Color.BLACK);
		imageTitle.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		next.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);
	}

	private void languageSelectionStyle() {
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(Color.WHITE);
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(Color.BLACK);
		imageTitle.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		next.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);
		chooseLocationLayout.setVisibility(View.GONE);
	}

	/**
	 * The back icon tag makes left clicks call newEventListener.goBack. The style then becomes
	 * CreateEvent, so onClick and setNextBtnEnabled treat this as the normal create-event screen,
	 * while previousStyle keeps what setStyle saved.
	 */
	private void createEventFromFinalStyle() {
		leftBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_icon));
		leftBtn.setTag(R.drawable.back_icon);
		searchLayout.setVisibility(View.GONE);
		actionBarLayout.setBackgroundColor(Color.WHITE);
		titleLayout.setVisibility(View.VISIBLE);
		myEventsLayout.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(Color.BLACK);
		imageTitle.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		next.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.GONE);
		next.setTextColor(activity.getResources().getColor(R.color.app_pink));
		next.setText(activity.getResources().getString(R.string.next));
		chooseLocationLayout.setVisibility(View.GONE);
		style = ActionBarStyle.CreateEvent;
	}

	/**
	 * Changes only the background, title layout and right icon, leaving the other views as the
	 * previous style set them.
	 */
	private void ShowEventLocationStyle() {

		actionBarLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent_white));
		titleLayout.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
	}

	public ActionBarStyle getStyle() {
		return style;
	}

	/**
	 * setStyle has already stored Location, so setNextBtnEnabled takes its Location branch: it
	 * attaches the listener without recoloring, and the grey cancel label set below stays.
	 */
	private void chooseLocationStyle() {
		setNextBtnEnabled(true);
		chooseLocationLayout.setVisibility(View.VISIBLE);
		titleLayout.setVisibility(View.GONE);
		myEventsLayout.setVisibility(View.GONE);
		next.setText(activity.getResources().getString(R.string.cancel));
		next.setTextColor(activity.getResources().getColor(R.color.app_grey));
		leftBtn.setVisibility(View.GONE);
	}

	/**
	 * Three branches. ContactUs switches between bold and normal text appearance. Location always
	 * attaches the listener and relies on onClick checking nextBtnEnabled. Every other style
	 * switches between pink and disabled pink, attaching the listener only when enabled.
	 */
	public void setNextBtnEnabled(boolean enabled) {
		nextBtnEnabled = enabled;
		if (style.equals(ActionBarStyle.ContactUs)) {
			if (enabled) {
				next.setTextAppearance(activity, R.style.boldText);
				next.setOnClickListener(this);
			} else {
				next.setTextAppearance(activity, R.style.normalText);
				next.setOnClickListener(null);
			}
		} else if (!style.equals(ActionBarStyle.Location)) {
			if (enabled) {
				next.setTextColor(activity.getResources().getColor(R.color.app_pink));
				next.setOnClickListener(this);
			} else {
				next.setTextColor(activity.getResources().getColor(R.color.app_pink_disable));
				next.setOnClickListener(null);
			}
		} else {
			next.setOnClickListener(this);
		}

	}

	/**
	 * Resets only the text appearance. The listener and nextBtnEnabled stay as they are.
	 */
	public void setRegularNextBtn() {
		next.setTextAppearance(activity, R.style.normalNextButton);

	}

	public void setSearchMode() {
		// show keyboard
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard even though the search field has not yet taken focus.
		imm.toggleSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		// Gets the overlay each time because setRegularhMode dropped the reference at the end of
		// the previous search.
		initOverLay();
		overlayLayout.animate().setDuration(500).alpha(1).start();
		searchEditText.requestFocus();
		// setListener replaces the listener that setRegularhMode left on this animator. Otherwise
		// its onAnimationEnd would run reularStyle again at the end of this fade-in.
		searchLayout.animate().setDuration(200).alpha(1).setListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				searchStyle();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		}).start();

	}

	public void setTextTitleMode() {
		title.setVisibility(View.VISIBLE);
		imageTitle.setVisibility(View.GONE);
	}

	public void setImageTitleMode() {
		title.setVisibility(View.GONE);
		imageTitle.setVisibility(View.VISIBLE);
	}

	public void clearEditText() {
		// setText runs the search watcher synchronously, and that may show the clear icon. Hiding
		// the icon after this call leaves it hidden.
		searchEditText.setText("");
		clear.setVisibility(View.GONE);
	}

	/**
	 * make the action bar show
	 */
	public void show() {
		if (hiddenCounter < 0) {
			// Each call reveals up to 10 pixels while the counter is negative, stopping at zero:
			// for example -5 becomes 0, and that value is applied as the margin.
			hiddenCounter = Math.min(hiddenCounter + 10, 0);
			// Builds new WRAP_CONTENT params instead of editing the existing ones, so this call
			// replaces any other layout settings on the frame.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, hiddenCounter, 0, 0);
			myActionBarMainLayoyt.setLayoutParams(params);
		}
	}

	/**
	 * change the position of the action bar during scroll it i will be scrolled
	 * up its range is (-actionBarHeight , 0)
	 * 
	 * @param y
	 *            position to check in y axis
	 */
	public void changePosition(float y) {
		// The compound assignment truncates the float sum to int. For example, a counter of 0 and
		// y of -40.7 gives -40.
		hiddenCounter += y;
		// With a height of 150, -40 is applied as the margin. A sum of -240 is clamped to -150 and
		// a sum of +30 to 0 without calling setMargins, so the margin keeps its last in-range
		// value until checkState snaps it.
		if (hiddenCounter <= 0 && hiddenCounter > -actionBarHeight) {
			setMargins(hiddenCounter);
		} else if (hiddenCounter > 0) {
			hiddenCounter = 0;
		} else {
			hiddenCounter = -actionBarHeight;
		}
	}

	/**
	 * check the state of the action bar when you raise your finger in the middle
	 * of scrolling the action bar
	 */
	public void checkState() {
		if ((hiddenCounter != 0) || (hiddenCounter != -actionBarHeight)) {
			// Snaps to whichever end is nearer, using integer division. For a height of 151, the
			// threshold is -75, so -80 hides the bar fully (-151) and -70 shows it (0).
			if (hiddenCounter < -actionBarHeight / 2) {
				hiddenCounter = -actionBarHeight;
				hidden = true;
			} else {
				hiddenCounter = 0;
				hidden = false;
			}
			setMargins(hiddenCounter);
		} else {
			if (hiddenCounter == 0) {
				hidden = false;
			} else if (hiddenCounter == -actionBarHeight) {
				hidden = true;
			}
		}
	}

	/**
	 * check if the action bar is hidden or shown
	 */
	public boolean isActionBarHiiden() {
		// Reflects the last snap made by checkState, or the reset done by showActionBar. The
		// in-between positions set by changePosition, show and hide do not change it.
		return hidden;
	}

	/**
	 * set margins on the <code>myActionBarMainLayout</code>
	 * 
	 * @param margin
	 *            margin to set on the top of the layout
	 */
	private void setMargins(int margin) {
		// Edits the frame's current params in place and sets them back so the layout picks up the
		// new top margin.
		android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) myActionBarMainLayoyt.getLayoutParams();
		params.topMargin += hiddenCounter;
		params.setMargins(0, margin, 0, 0);
		myActionBarMainLayoyt.setLayoutParams(params);
	}

	/**
	 * make the action bar hide
	 */
	public void hide() {
		if (hiddenCounter > -actionBarHeight) {
			// The compound assignment truncates toward zero. 0 becomes (int)(-2.3) = -2 and -2
			// becomes (int)(-4.3) = -4, so each call moves the bar 2 px.
			hiddenCounter -= 2.3;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, hiddenCounter, 0, 0);
			myActionBarMainLayoyt.setLayoutParams(params);
		}
	}

	public void setStatusBarHeight(int height) {
		// Changes the height on the existing params object in place without calling
		// setLayoutParams.
		statusBar.getLayoutParams().height = height;
	}

	public void setStyle(ActionBarStyle style) {
		// The old style is saved before the new one is stored, and the new one is stored before
		// the switch. Style methods that read style, such as reularStyle and setNextBtnEnabled
		// inside chooseLocationStyle, therefore see the new value.
		previousStyle = this.style;
		this.style = style;
		switch (style) {
		case Feed:
			reularStyle();
			break;

		case MyEvents:
			myEventStyle();
			break;

		case LoginWelcome:
			loginWelcomeStyle();
			break;

		case EventPage:
			eventPageStyle();
			break;
		case CreateEvent:
			createEventStyle();
			break;
		case Location:
			chooseLocationStyle();
			break;

		case EditableEvent:
			editableEventPageStyle();
			break;

		case OrderDetails:
			orderDetailsStyle();
			break;

		case ZoozPayment:
			zoozPaymentStyle();
			break;

		case DonateTo:
			donateToStyle();
			break;

		case Settings:
			settingsStyle();
			break;

		case ChangeProfilePhoto:
			changeProfilePictureStyle();
			break;

		case AbouUs:
			aboutUsStyle();
			break;

		case ContactUs:
			contactUsStyle();
			break;

		case TermOfUse:
			termOfUseStyle();
			break;

		case EventSummary:
			eventSummaryStyle();
			break;
		case EditEvent:
			editEventStyle();
			break;
		case ShowEventLocation:
			ShowEventLocationStyle();
		case LanguageSelection:
			languageSelectionStyle();
			break;
		case UnEditableEvent:
			unEditableEventPageStyle();
			break;
		case CreateEventBackFromFinalStep:
			createEventFromFinalStyle();
			break;
		default:
			break;
		}
	}

	/**
	 * Needed by the CreateEvent left click with the back icon and by the default next branch.
	 */
	public void addListener(ActionBarNewEventListener listener) {
		newEventListener = listener;
	}

	public void removeListener() {
		newEventListener = null;
	}

	public void setLeftIcon(int resId) {
		// Sets the drawable and its tag together so that getLeftIconTag matches the shown icon.
		// For example, passing back_icon in CreateEvent makes left clicks call goBack.
		leftBtn.setImageResource(resId);
		leftBtn.setTag(resId);
	}

	/**
	 * Required before the Location style is used. Its left click, next click and address item
	 * click all call this listener.
	 */
	public void addChooseLocation(ChooseLocationListener.OnAddressSelectedListener listener) {
		onAddressSelectListener = listener;
	}

	public void removeChooseLocation() {
		onAddressSelectListener = null;
	}

	public void setNextBtnText(String text) {
		next.setText(text);
	}

	/**
	 * set the address text to the text view and clearing the adapter in order
	 * to clear the suggestions
	 * 
	 * @param address
	 */
	public void setAddress(String address) {
		// With no adapter attached, the text change below does not filter or open the suggestion
		// dropdown. The adapter is attached again afterwards for later typing.
		etAddress.setAdapter(null);
		etAddress.setText(address);
		etAddress.setAdapter(adapter);

	}

	/**
	 * Registering also enables next. In EditEvent style this colors it pink and attaches the click
	 * listener, so the done label calls updateEvent.
	 */
	public void addOnEditEvenListener(MyEventsListener.OnEditEventListener listener) {
		onEditEventListener = listener;
		setNextBtnEnabled(true);
	}

	public void removeOnEditEventListener() {
		onEditEventListener = null;
		// Disabling next here removes its click listener, so stray taps after the edit screen
		// closes do not reach a null listener.
		setNextBtnEnabled(false);
	}

	/**
	 * Only stores the listener. Next still needs setNextBtnEnabled(true) before a ContactUs click
	 * reaches onSendRequest.
	 */
	public void addContactUsListener(ContactUsListener contactUsListener) {
		this.contactUsListener = contactUsListener;
	}

	public void removeContactUsListener() {
		this.contactUsListener = null;
	}

	/**
	 * The hosting activity implements this interface. actionBarReady is called once, from the
	 * initialize callback, after the height has been measured.
	 */
	public interface MyActionBarListener {
		public void toggleMenu();

		public void filterFeed(CharSequence s);

		public void actionBarReady();

		public void goHome();

		public void editEvent();

		public void returnToCreateEventPage();

		public void goBackToEventPage(boolean userComes);

		public void goBackToEventPage();

		public void goBackToEditableEventPage();

		public void popBackStack();

		public void filterMyEvents(CharSequence s);

		public void goBackToMyEvents(Fragment fragment, String title, ActionBarStyle style, boolean toggleMenu, String tag);

	}

	/**
	 * adapter for integrating the place api
	 */
	private class PlacesAutoCompleteAdapter extends ArrayAdapter<AddresAutoComplete> implements Filterable {

		public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);

		}

		@Override
		public int getCount() {
			return googlePlacesResultList == null ? 0 : googlePlacesResultList.size();
		}

		@Override
		public AddresAutoComplete getItem(int index) {
			return googlePlacesResultList.get(index);
		}

		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						new AutoComplete(countryCode).execute(constraint.toString());

						// Assign the data to the FilterResults
						filterResults.values = googlePlacesResultList;
						filterResults.count = googlePlacesResultList == null ? 0 : googlePlacesResultList.size();
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// When there are no results, the data set is invalidated rather than changed,
					// so the dropdown treats the data as no longer valid.
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
			return filter;
		}
	}

	/**
	 * async task to get the results from place api
	 */
	private class AutoComplete extends AsyncTask<String, Void, ArrayList<AddresAutoComplete>> {
		ArrayList<AddresAutoComplete> resultList = null;
		HttpURLConnection conn = null;
		String countryCode = null;
		StringBuilder jsonResults = new StringBuilder();

		public AutoComplete(String countryCode) {
			this.countryCode = countryCode;
		}

		@Override
		protected ArrayList<AddresAutoComplete> doInBackground(String... params) {
			String input = params[0];
			try {
				String GOOGLE_KEY = "YOUR_PLACES_API_KEY";
				// For the input "new york" and country "us", the URL ends with
				// "&components=country:us&input=new+york", because URLEncoder encodes spaces as
				// plus signs.
				String country = "&components=country:" + countryCode;
				String inp = "&input=" + URLEncoder.encode(input, "utf8");
				URL url = new URL(App.Places_Api_Base + App.Places_Type_Autocomplete + App.Places_Out_Json + "?sensor=false&key=" + GOOGLE_KEY + country + inp);
				conn = (HttpURLConnection) url.openConnection();
				InputStreamReader in = new InputStreamReader(conn.getInputStream());

				// Load the results into a StringBuilder
				int read;
				char[] buff = new char[1024];
				// Reads in 1024-char chunks until read returns -1 at the end of the stream,
				// appending only the chars actually read.
				while ((read = in.read(buff)) != -1) {
					jsonResults.append(buff, 0, read);
				}
			} catch (MalformedURLException e) {
				Log.e("Dona", "Error processing Places API URL", e);
				return resultList;
			} catch (IOException e) {
				Log.e("Dona", "Error connecting to Places API", e);
				return resultList;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			try {

				// Create a JSON object hierarchy from the results
				JSONObject jsonObj = new JSONObject(jsonResults.toString());
				// The response must be an object with a "predictions" array, and each element
				// needs "description" and "place_id" strings.
				JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

				// Extract the Place descriptions from the results
				resultList = new ArrayList<AddresAutoComplete>(predsJsonArray.length());
				for (int i = 0; i < predsJsonArray.length(); i++) {
					resultList.add(new AddresAutoComplete(predsJsonArray.getJSONObject(i).getString("description"), predsJsonArray.getJSONObject(i).getString("place_id")));
				}
			} catch (JSONException e) {
				Log.e("Dona", "Cannot process JSON results", e);
			}
			return resultList;
		}

		@Override
		protected void onPostExecute(ArrayList<AddresAutoComplete> result) {
			// Runs on the main thread, so updating the shared list and notifying the adapter here
			// is ordered with the adapter's reads.
			super.onPostExecute(result);
			googlePlacesResultList = result;
			adapter.notifyDataSetChanged();
		}
	}
}
