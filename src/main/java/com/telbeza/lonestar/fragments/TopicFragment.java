package com.telbeza.lonestar.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.analytics.AnalyticsManager;
import com.telbeza.lonestar.analytics.AnalyticsPayload;
import com.telbeza.lonestar.binding.ToolbarMenuBinding;
import com.telbeza.lonestar.binding.TopicFragmentBinding;
import com.telbeza.lonestar.binding.WebViewPopupBinding;
import com.telbeza.lonestar.component.CustomToast;
import com.telbeza.lonestar.component.FontLoader;
import com.telbeza.lonestar.data.CommonData;
import com.telbeza.lonestar.content.TopicRepository;
import com.telbeza.lonestar.storage.files.BookStorage;
import com.telbeza.lonestar.storage.files.FileUtils;
import com.telbeza.lonestar.utils.AppPreferences;
import com.telbeza.lonestar.utils.DeviceUtils;
import com.telbeza.lonestar.utils.DialogHelper;
import com.telbeza.lonestar.utils.ImageHelper;
import com.telbeza.lonestar.utils.NavigationListener;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.repository.models.Edition;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.repository.models.Topic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TopicFragment extends BaseFragment {
	private final String logTag=getClass().getSimpleName();
	/**
	 * Static, so it is shared by every instance; only newInstanceWithListener assigns it, and both
	 * the home menu item and the toolbar navigation click call openTopicList on it.
	 */
	private static NavigationListener navigationListener;
	private WebView webView,popupWebView;
	private View searchView;
	/**
	 * topicUrl comes from the arguments and has spaces turned into %20 before loading; anchor is
	 * appended to it when non-null; targetId is used by the print path to look up the topic's
	 * hidden id.
	 */
	private String topicUrl,anchor,targetId, topicDisplayName;
	private TextToSpeech tts;
	private AutoCompleteTextView searchQuery;
	private Set<String> searchHistory;
	private ActionBar actionBar;
	private Activity hostActivity;
	private Context appContext;
	private WebSettings webSettings;
	private Toolbar toolbar;
	/**
	 * showNotesOnLoad and showAudioNotesOnLoad come from the "Notes" and "AudioNotes" arguments
	 * and make the first finished page open the text or the audio notes dialog.
	 */
	private boolean isTablet,showNotesOnLoad,showAudioNotesOnLoad;
	/**
	 * Key for the note files: <notesTitle>.txt and <notesTitle>.m4a in the notes directory, plus a
	 * folder of that name holding per-section notes; onPageFinished resets it to topicDisplayName.
	 */
	private String notesTitle;
	private CardView menuContainer;
	private RelativeLayout popupOverlay;
	private ConstraintLayout searchContainer;
	/**
	 * The host activity, cast in onCreateView; it supplies the TopicRepository used by findTopic
	 * and findTopicByPath, which return null when the repository is null.
	 */
	private TopicRepositoryProvider hostCallback;
	private PopupWindow popupWindow;
	/**
	 * Main-looper handler that runs the 15 second auto-dismiss of the pop-up; dismissPopup removes
	 * all of its callbacks.
	 */
	private final Handler popupTimer = new Handler(Looper.getMainLooper());
	private View popupAnchor;
	/**
	 * True from showing a pop-up until it is dismissed; a pop-up request made while it is true
	 * closes the pop-up instead of opening another.
	 */
	private boolean popupShowing;
	private boolean savePending=false;
	private boolean saveRequested;
	/**
	 * Last URL reported by onPageFinished; until the first page finishes it is null and
	 * getCurrentHistoryItem returns null from its catch.
	 */
	private String currentUrl;
	private TopicFragmentBinding binding;
	/**
	 * Set when a local page link passes the file check; the next onPageFinished with a title logs
	 * the view and clears it, so each flagged navigation is logged once.
	 */
	private boolean pendingTopicLog = false;
	/**
	 * Keeps the open-on-load notes dialog to one showing per fragment instance, although
	 * onPageFinished runs for every navigation and reload.
	 */
	private boolean notesShownOnLoad=false;
	/**
	 * Read from R.bool.InteractiveForm in onCreate, before setupWebView needs it; enables the
	 * savenotes and source handling, the save on back press and loadEditedNotes.
	 */
	private boolean interactiveForm=false;

	/**
	 * Dispatches the five toolbar menu icons by view id, and then collapses the menu with the
	 * circular hide animation whichever icon was tapped.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.notesMenuIcon) {
				openTextNotes(true);
			} else if (id == R.id.voiceNotesMenuIcon) {
				openAudioNotes(true);
			} else if (id == R.id.fontPlusMenuIcon) {
				changeFontSize(true);
			} else if (id == R.id.fontMinusMenuIcon) {
				changeFontSize(false);
			} else if (id == R.id.searchMenuIcon) {
				showSearchView();
			}
			hideMenuCircular();
		}
	};

	/**
	 * Marks the titles of existing notes in the page: first the topic's own text note, then every
	 * file in the folder named notesTitle. A file name minus its extension becomes the search
	 * text, and the link prefix chosen by extension brings a later tap back through
	 * handleUrlOverride. For example "Dosage.m4a" gives text "Dosage", the voice-note colour and
	 * link "voice_notes:Dosage". Runs from onResume and after every page finish, so notes added in
	 * a dialog show up on return.
	 */
	private void addNoteHighlights(){
		String uuid=getResources().getString(R.string.productUUID);
		String bookPath= BookStorage.getNotesDirectory(appContext, uuid);
		try {
			// the topic's own text note (NoteEditorFragment's "<title>.txt") marks the title; "notes:" opens it
			if (new File(bookPath, notesTitle + ".txt").exists())
				highlightMatches(notesTitle, "#" + Integer.toHexString(ContextCompat.getColor(hostActivity, R.color.highlight_notes) & 0xffffff), "notes:" + notesTitle);
			// Per-section notes are stored in a folder named after the topic, next to the topic's
			// own .txt and .m4a files.
			File folder = new File(bookPath + File.separator+notesTitle);
			if (folder.exists()) {
				File[] listOfFiles = folder.listFiles();
				// If this pathname does not denote a directory, then listFiles() returns null.
				if (listOfFiles==null||listOfFiles.length==0)
					return;

				for (File file : listOfFiles) {
					String name = file.getName();
					String color = "#";
					String text = "";
					String link;
					//traverse the notes folder and highlight all keywords in webview
					if (name.contains(".txt")) {
						text = name.replace(".txt", "");
						// The colour's alpha byte is masked off with 0xffffff and the rest is
						// written as hex after "#", the form that execCommand expects.
						color = color+Integer.toHexString(
								ContextCompat.getColor(hostActivity, R.color.highlight_notes)
										&0xffffff
						);
						link = "notes:" + text;
					} else if (name.contains(".m4a")){
						text = name.replace(".m4a", "");
						color = color+Integer.toHexString(
								ContextCompat.getColor(hostActivity, R.color.highlight_voice_notes)
										&0xffffff
						);
						link = "voice_notes:" + text;
					} else {
						link = "";
					}
					highlightMatches(text,color,link);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan for the first entry whose subTopicName equals topicDisplayName, ignoring case;
	 * an entry without that key throws a JSONException, which is printed and skipped. Returns -1
	 * when nothing matches, including for an empty array.
	 */
	private int findSubTopicIndex(JSONArray subTopics) {
		for (int i = 0; i < subTopics.length(); i++) {
			try {
				if (subTopics.getJSONObject(i).getString("subTopicName").equalsIgnoreCase(topicDisplayName)) {
					return i;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public class JsBridge {
		JsBridge(Context context) {}

		@JavascriptInterface
		public void getText(String text) {

		}
	}

	/**
	 * Returning false lets the WebView load the URL itself, and returning true means the URL was
	 * handled here or dropped. Only an existing local .htm or .html page returns false; every
	 * other case, including unknown schemes, returns true and stays on the page. Checks on the raw
	 * url (the topic itself, pronounce, PDF or source, savenotes) run before the checks on the
	 * trimmed uri. "voice_notes:" is tested before "notes:" because the second is a substring of
	 * the first.
	 */
	private boolean handleUrlOverride(final WebView view, String url) {
		if (url.equals(topicUrl)) {
			view.reload();
		} else if (url.startsWith("pronounce:")) {
			// The word is everything after the first "=", with only %20 turned into spaces;
			// "pronounce:w=heart%20rate" speaks "heart rate".
			final String word = url.substring(url.indexOf("=")+1).replace("%20"," ");
			Toast.makeText(appContext, word, Toast.LENGTH_LONG).show();
			// Any earlier engine is shut down before a new one is made, so only one stays alive,
			// and onDestroyView shuts down the last. The word is spoken inside onInit because the
			// engine cannot speak before initialisation succeeds.
			if (tts != null) tts.shutdown();
			tts = new TextToSpeech(appContext, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						int result = tts.setLanguage(Locale.US);
						if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
							Log.e("TTS", "This Language is not supported");
						} else {
							tts.speak(word, TextToSpeech.QUEUE_FLUSH, null,null);
						}
					} else {
						Log.e("TTS", "Initilization Failed!");
					}
				}
			});
		} else if ((url.contains("generatetopdf") || url.startsWith("source")) && interactiveForm) {
			handleSourceHtml(view, url);
			if (saveRequested) {
				saveRequested = false;
			}
		} else if (url.contains("savenotes") && interactiveForm) {
			saveRequested = true;
			saveSourceHtml();
		} else {
			final String uri = url.trim();
			if (uri.startsWith("http:") || uri.startsWith("https:") || uri.contains("www")) {
				final String link = uri.contains("www")
						? "http://" + uri.substring(uri.indexOf("www"))
						: uri;
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.stopLoading();
						DeviceUtils.openExternalUrl(link, hostActivity);
					}
				});
			} else if (uri.startsWith("artinart:")) {
				// The media path is the edition's media URL from getMediaUrl, or "" when
				// BaseActivity.title is null, followed by the uri with its first 18 characters
				// removed; DeviceUtils picks the media type from that path.
				String mediaUrl = "";
				if (BaseActivity.title != null) {
					mediaUrl = getMediaUrl();
				}

				final String filePath = mediaUrl + uri.substring(18, uri.length());
				final String mediaType = DeviceUtils.getMediaType(filePath);

				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.stopLoading();
						DeviceUtils.openMedia(filePath, hostActivity, mediaType);
					}
				});

			} else if (uri.startsWith("popup:")) {
				// A bare fragment reference such as "popup:#def" is appended to topicUrl and shown
				// in the pop-up, whose client swallows every further link.
				if (uri.contains("#") && !(uri.contains("htm") || uri.contains("html"))) {
					String htmlFile = topicUrl + uri.substring(6);
					showPopupWebView(htmlFile);
					popupWebView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							return true;
						}
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
							return true;
						}
					});
					return true;
				} else if (uri.contains("htm") || uri.contains("html")) {
					String contentUrl = uri.substring(6);
					if (contentUrl.contains("#")) {
						int hashIndex=contentUrl.indexOf("#");
						contentUrl=contentUrl.substring(0, hashIndex);
					}
					contentUrl = contentUrl.replace("..", topicUrl.substring(0, topicUrl.indexOf("HTML")+4));

					boolean isFileAvailable = FileUtils.fileExists(contentUrl.replace("file://", ""));
					if (isFileAvailable) {
						showPopupWebView(contentUrl);
						popupWebView.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								return handleInternalLink(url);
							}
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
								return handleInternalLink(request.getUrl().toString());
							}
						});
						return true;
					}
				} else {
					return true;
				}
				// Reached only when a pop-up target file is missing, and shows the purchase or
				// download prompt.
				showDownloadPrompt();
			} else if (uri.contains("html") || uri.contains("htm")) {
				String contentUrl = uri.replace("file://", "");
				if (contentUrl.contains("#")) {
					int hashIndex=contentUrl.indexOf("#");
					contentUrl=contentUrl.substring(0, hashIndex);
				}
				boolean isFileAvailable = FileUtils.fileExists(contentUrl);
				if (isFileAvailable) {
					pendingTopicLog = true;
					return false;
				} else {
					showDownloadPrompt();
					return true;
				}

			} else if (uri.contains("voice_notes:")) {
				// The section title is everything after "voice_notes:" (12 characters), so
				// "voice_notes:Dose" opens the audio dialog for section "Dose".
				int prefixIndex=uri.indexOf("voice_notes:");
				String audioNotesTitle=uri.substring(prefixIndex+12);
				showSectionNotesDialog(audioNotesTitle);
				return true;
			} else if (uri.contains("notes:")) {
				showNotesDialog();
				return true;
			}
		}
		return true;
	}

	/**
	 * Reverses showSearchView: restores resize input mode, hides the keyboard, shows the page and
	 * the menu bar, and hides the search layout.
	 */
	private void showWebView() {
		hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		hideKeyboard();
		webView.setVisibility(View.VISIBLE);
		searchView.setVisibility(View.GONE);
		searchContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 9 with notes_action "action_deleted" reloads the page, so onPageFinished
		// reapplies highlights only from the note files that remain.
		if (requestCode == 9) {
			if (data != null) {
				String action = data.getStringExtra("notes_action");
				if (action != null && action.equals("action_deleted")) {
					webView.reload();
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		appContext = context;
	}

	/**
	 * Reads the tablet and interactive-form flags before any view exists, and counts one app use
	 * for each fragment creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTablet=getResources().getBoolean(R.bool.isTablet);
		interactiveForm=getResources().getBoolean(R.bool.InteractiveForm);
		setHasOptionsMenu(true);
		((AppCompatActivity) appContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		applyCustomFont(hostActivity);
		updateAppUsage();
	}

	/**
	 * False from the moment handleBackPress starts a save until handleSourceHtml receives the
	 * page's HTML and clears savePending.
	 */
	public boolean isNotPendingSave() {
		return !savePending;
	}

	/**
	 * Labels the favourites pop-up items from the current state: favourite by the WebView's title,
	 * audio and text note by whether <notesTitle>.m4a and <notesTitle>.txt exist in the notes
	 * directory.
	 */
	private void updateMenuTitles(Menu menu) {
		if (DeviceUtils.isFavourite(webView.getTitle())) {
			menu.findItem(R.id.action_bookmark).setTitle("Remove From Favorites");
		} else {
			menu.findItem(R.id.action_bookmark).setTitle("Add To Favorites");
		}

		String uuid = getResources().getString(R.string.productUUID);
		String noteDownloadPath = BookStorage.getNotesDirectory(appContext, uuid) + File.separator + notesTitle + ".m4a";
		String noteTextDownloadPath = BookStorage.getNotesDirectory(appContext, uuid) + File.separator + notesTitle + ".txt";

		if (FileUtils.fileExists(noteDownloadPath)) {
			menu.findItem(R.id.action_audio_notes).setTitle("Edit Audio Note");
		} else {
			menu.findItem(R.id.action_audio_notes).setTitle("Add Audio Note");
		}

		boolean isTxtExist=FileUtils.fileExists(noteTextDownloadPath);
		if (isTxtExist) {
			menu.findItem(R.id.action_notes).setTitle("Edit Text Note");
		} else {
			menu.findItem(R.id.action_notes).setTitle("Add Text Note");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared before inflating so repeated calls don't stack items; the star's
		// checked state and icon follow whether topicDisplayName is a favourite. The isAdded guard
		// keeps getResources from being called while detached.
		if (isAdded()) {
			menu.clear();
			inflater.inflate(R.menu.topic_toolbar_menu, menu);
			MenuItem favouriteItem = menu.findItem(R.id.action_favourites);
			favouriteItem.setChecked(DeviceUtils.isFavourite(topicDisplayName));
			if (favouriteItem.isChecked()) {
				favouriteItem.setIcon(getResources().getDrawable(R.drawable.ic_baseline_star_24px));
			} else {
				favouriteItem.setIcon(getResources().getDrawable(R.drawable.ic_round_star_border_24px));
			}
			DeviceUtils.tintMenuIcon(appContext, favouriteItem, R.color.Gray50);
		}
		super.onCreateOptionsMenu(menu, inflater);

	}

	/**
	 * Hides the page and the menu bar and empties the previous query; the host's soft-input mode
	 * is set by the caller.
	 */
	public void showSearchView() {
		webView.setVisibility(View.GONE);
		searchView.setVisibility(View.VISIBLE);
		searchQuery.setText("");
		searchContainer.setVisibility(View.GONE);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: setupWebView must create webView before setupSearchView attaches its
		// FindListener to it, and setupToolbarButtons assigns searchContainer and menuContainer,
		// which showWebView and the menu code use. The host must implement TopicRepositoryProvider
		// or the cast throws.
		binding = TopicFragmentBinding.inflate(inflater, container, false);
		setupWebView(inflater);
		setupSearchView();
		hostCallback = (TopicRepositoryProvider) hostActivity;

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Back on key-down moves back in the WebView's history when it can; otherwise
				// false lets the key reach the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					WebView webView = (WebView) view;
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							if (webView.canGoBack()) {
								webView.goBack();
								return true;
							}
					}
				}
				return false;
			}
		});

		setupToolbarButtons();
		return binding.getRoot();

	}

	public void handleBackPress() {
		if (searchView.getVisibility() == View.VISIBLE) {
			showWebView();
			hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			return;
		}
		if (webView.canGoBack()) {
			webView.goBack();
			return;
		}

		if (interactiveForm) {
			savePending = true;
			saveSourceHtml();
			return;
		}

		hostActivity.finish();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (tts != null) tts.shutdown();
		binding = null;
	}

	/**
	 * Steps of 2 points; a decrease happens only from 10 upward, so the floor is 8 (10 becomes 8,
	 * and 8 stays 8), while increases have no cap. The reload re-renders at the new size and
	 * onPageFinished reapplies the note highlights.
	 */
	public void changeFontSize(boolean increase) {

		int fontSize = AppPreferences.getFontSize();
		if (increase) {
			fontSize = fontSize + 2;
		} else if (fontSize >= 10) {
			fontSize = fontSize - 2;
		}
		AppPreferences.setFontSize(fontSize);
		webSettings.setDefaultFontSize(fontSize);
		webView.reload();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	 if (item.getItemId() == android.R.id.home) {
			navigationListener.openTopicList();
			return true;
		} else if (item.getItemId() == R.id.action_favourites) {
			// The pop-up is anchored to the favourites action view, looked up by id in the
			// activity.
			View v = hostActivity.findViewById(R.id.action_favourites);
			showFavouritesPopup(v, item);
			return true;
		} else if (item.getItemId() == R.id.topic_action_search) {
			showSearchView();
			hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void openAudioNotes(boolean shouldEdit) {
		showAudioNotesDialog(shouldEdit);
	}

	public void openTextNotes(boolean shouldEdit) {
		// Shows NoteEditorFragment as a dialog tagged "dialog"; any fragment already under that
		// tag is removed in the same transaction, so only one notes dialog is shown, and the back
		// stack entry lets back close it.
		Bundle args = new Bundle();
		args.putString("notes_title", notesTitle);
		FragmentTransaction ft = getParentFragmentManager().beginTransaction();
		Fragment prev = getParentFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		NoteEditorFragment fragment = new NoteEditorFragment();
		fragment.setArguments(args);
		fragment.show(ft, "dialog");
	}

	/**
	 * The home indicator shows the side-panel icon; tapping it opens the topic list through the
	 * static listener and collapses the toolbar menu.
	 */
	public void showBackNavigation() {
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_show_sidepanel);
		actionBar.setHomeActionContentDescription(R.string.show_index_list_description);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationListener.openTopicList();
				hideMenuCircular();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Slides the toolbar back to its resting position and reapplies note highlights, which may
		// have changed while a notes dialog or another screen was open.
		toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
		addNoteHighlights();
	}

	public String getFragmentName() {
		return TopicFragment.class.getSimpleName();
	}

	public void disableActionBarNavigation() {
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * Sets the same arguments as newInstanceWithListener but leaves the static navigationListener
	 * as it was.
	 */
	static TopicFragment newInstance(String url, String title, String inPageAnchor, String targetId, boolean showNotes, boolean showAudioNotes) {
		TopicFragment fragment = new TopicFragment();
		Bundle args = new Bundle();
		args.putString("topic_url", url);
		args.putString("topic_displayName", title);
		args.putString("anchor", inPageAnchor);
		args.putString("target_id", targetId);
		args.putBoolean("Notes", showNotes);
		args.putBoolean("AudioNotes", showAudioNotes);
		fragment.setArguments(args);
		return fragment;
	}

	public static TopicFragment newInstanceWithListener(String url, String title, String inPageAnchor, String targetId, boolean showNotes, boolean showAudioNotes, NavigationListener listener) {
		TopicFragment fragment = new TopicFragment();
		// The listener goes into a static field, so it replaces the listener for every instance,
		// not just this one.
		navigationListener = listener;
		Bundle args = new Bundle();
		args.putString("topic_url", url);
		args.putString("topic_displayName", title);
		args.putString("anchor", inPageAnchor);
		args.putString("target_id", targetId);
		args.putBoolean("Notes", showNotes);
		args.putBoolean("AudioNotes", showAudioNotes);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reveals from the centre, from radius 0 to half of the larger side; a 300×120 container gives
	 * centre (150, 60) and radius 150. It relies on measured sizes, so the view must already be
	 * laid out.
	 */
	private void showMenuCircular() {
		int cx = menuContainer.getMeasuredWidth() / 2;
		int cy = menuContainer.getMeasuredHeight() / 2;
		int finalRadius = Math.max(menuContainer.getWidth(), menuContainer.getHeight()) / 2;
		Animator anim = ViewAnimationUtils.createCircularReveal(menuContainer, cx, cy, 0, finalRadius);
		menuContainer.setVisibility(View.VISIBLE);
		anim.start();
	}

	/**
	 * Shrinks from half the width to 0 and sets INVISIBLE, not GONE, at the end, so the container
	 * keeps its measured size for the next reveal.
	 */
	private void hideMenuCircular() {
		int cx = menuContainer.getMeasuredWidth() / 2;
		int cy = menuContainer.getMeasuredHeight() / 2;
		int initialRadius = menuContainer.getWidth() / 2;
		Animator anim = ViewAnimationUtils.createCircularReveal(menuContainer, cx, cy, initialRadius, 0);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				menuContainer.setVisibility(View.INVISIBLE);
			}
		});
		anim.start();
	}

	/**
	 * Same single-dialog pattern as openTextNotes, but it opens AudioNotesFragment with only the
	 * topic's notes title.
	 */
	private void showAudioNotesDialog(boolean shouldEdit) {
		Bundle args = new Bundle();
		args.putString("notes_title", notesTitle);
		FragmentTransaction ft = getParentFragmentManager().beginTransaction();
		Fragment prev = getParentFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		AudioNotesFragment fragment = new AudioNotesFragment();
		fragment.setArguments(args);
		fragment.show(ft, "dialog");
	}

	/**
	 * Opens the audio notes dialog for one section: the notes_category "section_notes" and the
	 * section text travel with the topic's notes title.
	 */
	private void showSectionNotesDialog(String sectionName) {
		Bundle args = new Bundle();
		args.putString("notes_title", notesTitle);
		args.putString("notes_category", "section_notes");
		args.putString("section_text", sectionName);

		FragmentTransaction ft = getParentFragmentManager().beginTransaction();
		Fragment prev = getParentFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		AudioNotesFragment fragment = new AudioNotesFragment();
		fragment.setArguments(args);
		fragment.show(ft, "dialog");
	}

	/**
	 * findAllAsync marks every match, and the FindListener set in setupSearchView reports the
	 * count; an empty string clears the marks. setFindIsUp is looked up by reflection, and if the
	 * call fails the exception is printed and the search still runs.
	 */
	private void findInPage(String text) {
		webView.findAllAsync(text);
		try {
			java.lang.reflect.Method m = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
			m.invoke(webView, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private HistoryItem getCurrentHistoryItem() {
		HistoryItem item = null;
		try {
			boolean isHtmlPage = false;

			String tempURL;

			if (currentUrl.contains("output")) {
				isHtmlPage = true;
				int startIndex = topicUrl.indexOf("content");
				tempURL = topicUrl.substring(startIndex);
			} else {
				int startIndex = currentUrl.indexOf("content");
				tempURL = currentUrl.substring(startIndex);
			}


			int index = tempURL.indexOf("/");

			tempURL = tempURL.substring(index);

			//topic url may contain subtopic eg mainUrl#subtopic
			if (tempURL.contains("#")) {
				tempURL = tempURL.substring(0, tempURL.indexOf("#"));
			}

			if (tempURL.contains("%20")) {
				tempURL = tempURL.replace("%20", " ");
			}


			String urlToFind = tempURL;

			// pages under "output" carry a "/." segment that the stored topic url lacks
			if (isHtmlPage && urlToFind.contains(".")) {
				urlToFind = urlToFind.replace("/.", "");
			}

			Topic topic = findTopicByPath(urlToFind);

			if (topic != null) {
				item = new HistoryItem();
				item.setTargetId(topic.getTargetId());
				item.setTitle(topic.getTopicTitle());
				item.setUrl(topic.getTopicUrl());
				item.setHiddenId(topic.getTopicHiddenId());
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return item;
	}

	/**
	 * The edition id is the stored current edition when purchased, otherwise the title's current
	 * edition. The loop keeps scanning, so the last matching edition's media URL wins. A null or
	 * empty result falls back to the title's media URL, and "" is returned when the title or its
	 * editions are null.
	 */
	private String getMediaUrl() {
		String mediaUrl = "";
		try {
			Title title = BaseActivity.title;
			if (title != null && title.getEditions() != null) {
				Iterator<Edition> iterator = BaseActivity.title.getEditions().iterator();
				mediaUrl = "";
				while (iterator.hasNext()) {
					Edition edition = iterator.next();
					String editionId;
					if (CommonData.getInstance(hostActivity).isPurchased()) {
						editionId = AppPreferences.getCurrentEdition();
					} else {
						editionId = BaseActivity.title.getCurrentEdition();
					}
					if (editionId != null && editionId.equals(edition.getEditionId())) {
						mediaUrl = edition.getMediaURL();
					}
				}
				if (mediaUrl == null || mediaUrl.equals("")) {
					mediaUrl = BaseActivity.title.getMediaURL();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mediaUrl;
	}

	/**
	 * A new PopupWindow is built around popupAnchor, the separately inflated pop-up layout, on
	 * each call, and the URL starts loading before it is shown. When no pop-up is showing it
	 * appears centred horizontally 40 px up, and popupTimer dismisses it after 15000 ms; otherwise
	 * this call dismisses instead.
	 */
	private void showPopupWebView(String widgetUrl) {
		popupWindow = new PopupWindow(popupAnchor, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popupWebView.loadUrl(widgetUrl);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismissPopup();
			}
		});
		if (!popupShowing) {
			popupOverlay.setVisibility(View.VISIBLE);
			popupWindow.showAtLocation(popupAnchor, Gravity.CENTER_HORIZONTAL, 0, -40);
			popupShowing = true;
			popupTimer.postDelayed(new Runnable() {
				@Override
				public void run() {
					popupWindow.dismiss();
					popupOverlay.setVisibility(View.INVISIBLE);
					popupShowing = false;
				}
			}, 15000);
		} else {
			dismissPopup();
		}
	}

	/**
	 * Reached both directly and from the window's dismiss listener, so every way of closing resets
	 * the overlay and popupShowing and cancels the pending timer.
	 */
	private void dismissPopup() {
		popupTimer.removeCallbacksAndMessages(null);
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupOverlay.setVisibility(View.INVISIBLE);
			popupShowing = false;
		}
	}

	/**
	 * The edition key is the product key plus "." plus the stored edition when purchased, or plus
	 * the title's sample value otherwise; key "pk" and edition "3" give "pk.3".
	 */
	private Topic findTopic(String topicId) {
		TopicRepository repository = hostCallback.getRepository();
		String userId = AppPreferences.getCustomerId();
		String productKey = getResources().getString(R.string.product_key_name);
		if (repository == null) {
			return null;
		}
		Boolean isPurchased = CommonData.getInstance(hostActivity).isPurchased();
		String productEdition = isPurchased ? (productKey+ "." + AppPreferences.getCurrentEdition()) : (productKey+ "." + BaseActivity.title.getSample());
		return repository.getTopicByTargetId(userId, productEdition, topicId, isPurchased);
	}

	/**
	 * Same edition key rule as findTopic, but the topic is looked up by its stored path, as built
	 * in getCurrentHistoryItem.
	 */
	private Topic findTopicByPath(String path) {
		TopicRepository repository = hostCallback.getRepository();
		String userId = AppPreferences.getCustomerId();
		String productKey = getResources().getString(R.string.product_key_name);
		if (repository == null) {
			return null;
		}
		Boolean isPurchased = CommonData.getInstance(hostActivity).isPurchased();
		String productEdition = isPurchased ? (productKey+ "." + AppPreferences.getCurrentEdition()) : (productKey+ "." + BaseActivity.title.getSample());
		return repository.getTopicByUrl(userId, productEdition, path, isPurchased);
	}

	/**
	 * Hides the keyboard only when some view holds focus, because its window token is needed.
	 */
	private void hideKeyboard() {
		View view = hostActivity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * The injected script starts each search at the top of the body, colours every occurrence and
	 * wraps it in a link, and collapses to the end of the match so the next find moves on.
	 * designMode is switched on only while execCommand edits the page. The createTextRange branch
	 * covers engines without window.find. The colour is inserted as given.
	 */
	private void highlightMatches(String text, String color, String link) {
		// quotes in note titles would otherwise end the script's string literals
		text = text.replace("\\", "\\\\").replace("'", "\\'");
		link = link.replace("\\", "\\\\").replace("'", "\\'");
		String content="var text='" + text + "';" +
				"if (window.find) {" +
				"document.designMode ='on';" +
				"var sel = window.getSelection();" +
				"sel.collapse(document.body, 0);" +
				"while (window.find(text)) { " +
				"document.execCommand('HiliteColor', false, '" + color + "'); " +
				"document.execCommand('createLink', true, '" + link + "');" +
				"sel.collapseToEnd();" +
				"}" +
				"document.designMode = 'off';" +
				"} else if (document.body.createTextRange) { " +
				"var textRange = document.body.createTextRange(); " +
				"while (textRange.findText(text)) {" +
				"textRange.execCommand('BackColor', false, '" + color + "');  " +
				"textRange.execCommand('createLink', true, '" + link + "');" +
				"textRange.collapse(false);" +
				"}" +
				"}";
		webView.evaluateJavascript("javascript:" + content, null);
	}

	/**
	 * The rating prompt flag is set at session count 10 and at every multiple of 25 (25, 50, …). A
	 * count of 0 returns first, since 0 % 25 is also 0.
	 */
	private void updateAppUsage() {
		AppPreferences.incrementAppUsage();
		int sessionOpenCount = AppPreferences.getSessionOpenCount();

		if (sessionOpenCount == 0) {
			return;
		}

		if (sessionOpenCount == 10 || sessionOpenCount % 25 == 0) {
			AppPreferences.setShowRatingPrompt(true);
		}
	}

	private void recordUnlockedTopicViewed() {
		AnalyticsManager.getInstance(hostActivity);

		AnalyticsManager.incrementProperty("viewedUnlockedTopics");
	}

	/**
	 * The purchase screen starts from the activity with request code 2, so its result goes to the
	 * activity, not to this fragment.
	 */
	private void openPurchaseScreen() {
		Intent intent = new Intent(hostActivity, PurchaseActivity.class);
		intent.putExtra("show_carousel", false);
		hostActivity.startActivityForResult(intent, 2);
	}

	/**
	 * Missing content leads to the purchase screen, with a "Locked Topic" analytics event, unless
	 * a download is in progress, in which case only a toast appears.
	 */
	private void showDownloadPrompt() {
		if (!DeviceUtils.isDownloadInProgress()) {
			logLockedTopicOpened();
			openPurchaseScreen();
		} else {
			Toast.makeText(hostActivity, hostActivity.getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
		}
	}

	private void applyCustomFont(Context context) {
		if (context != null) {
			FontLoader.getTypeface(context, "AvenirNextLTPro-MediumCn.otf");
		}
	}

	/**
	 * Search history from preferences feeds the autocomplete, and the plus icon opens the whole
	 * list. Go trims the query, and an empty one gives an alert. Otherwise Go returns to the page,
	 * stores the query in history and searches. Clear removes the match marks without emptying the
	 * query field, and close only returns to the page.
	 */
	private void setupSearchView() {
		hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		searchView = binding.searchLayout;
		Bitmap originalBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.search_topic_bg);
		searchView.setBackground(ImageHelper.createBackground(hostActivity, originalBitmap));
		Button goBtn = binding.btnSearch;
		Button cancel=binding.btnClear;
		Button close=binding.btnClose;

		searchHistory = AppPreferences.getSearchHistory();
		searchQuery = searchView.findViewById(R.id.txt_search_query);
		ImageView plus = searchView.findViewById(R.id.img_plus);

		refreshSearchAdapter();

		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchQuery.showDropDown();
			}
		});

		goBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchItem = searchQuery.getText().toString().trim();
				if (searchItem.length() > 0) {
					showWebView();
					addSearchHistory(searchItem);
					findInPage(searchItem);
				} else {
					DialogHelper.showAlert(hostActivity,getResources().getString(R.string.app_name),getResources().getString(R.string.empty_Search_text));
				}
			}
		});

		webView.setFindListener(new WebView.FindListener() {
			@Override
			public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isLastMatch) {
				String searchItem = searchQuery.getText().toString().trim();
				if (searchItem.equals("")) {
					return;
				}
				// isLastMatch marks the final callback of a search pass, so only one toast is
				// shown: the count when there is at least one match, "not found" otherwise.
				if (isLastMatch && numberOfMatches >=1) {
					Toast.makeText(hostActivity,"\""+numberOfMatches+"\" occurrences", Toast.LENGTH_LONG).show();

				} else if(isLastMatch) {
					Toast.makeText(hostActivity,"\""+ searchItem +"\" not found", Toast.LENGTH_LONG).show();
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWebView();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWebView();
				showToast(hostActivity.getResources().getString(R.string.msg_clear_search));
				findInPage("");
			}
		});
	}

	/**
	 * The adapter is rebuilt from the whole history set each time, so the suggestion order follows
	 * the set's iteration order.
	 */
	private void refreshSearchAdapter() {
		ArrayAdapter<String> autocompleteAdapter = new ArrayAdapter<>(hostActivity, android.R.layout.simple_list_item_1, searchHistory.toArray(new String[0]));
		searchQuery.setAdapter(autocompleteAdapter);
	}

	private void refreshFavouriteState() {
		boolean isFavourite = DeviceUtils.isFavourite(webView.getTitle());
	}

	private void trackEvent(String eventName, JSONObject properties) {
		AnalyticsManager.getInstance(hostActivity).trackEvent(eventName, properties);
	}

	private void sendTopicViewedEvent(String topicName) {
		Map<String, String> properties = new HashMap<>();
		properties.put("Topic Name", topicName);
		properties.put("Topic Type", "Unlocked Topic");
		trackEvent("Viewed Topic", AnalyticsPayload.fromMap(properties));
	}

	/**
	 * Sent just before showDownloadPrompt opens the purchase screen, with source "Locked Topic".
	 */
	private void logLockedTopicOpened() {
		Map<String, String> properties = new HashMap<>();
		properties.put("Source", "Locked Topic");
		trackEvent("Opened Purchase Screen", AnalyticsPayload.fromMap(properties));
	}

	private void logUnlockedTopicView(String topicName) {
		sendTopicViewedEvent(topicName);
	}

	private boolean handleInternalLink(String url) {
		boolean isPageAvailable;
		String contentUrl = url;
		if (contentUrl != null && contentUrl.contains("html") || contentUrl.contains("htm")) {
			contentUrl = contentUrl.replace("file://", "");
			if (contentUrl.contains("#")) {
				int hashIndex=contentUrl.indexOf("#");
				contentUrl=contentUrl.substring(0, hashIndex);
			}
			isPageAvailable = FileUtils.fileExists(contentUrl);
			dismissPopup();
			if (isPageAvailable) {
				webView.loadUrl(url);
				pendingTopicLog = true;
			} else {
				showDownloadPrompt();
			}
		}
		return true;
	}
	/**
	 * Also assigns searchContainer and menuContainer, which showWebView, showSearchView and the
	 * circular animations read, so it must run in onCreateView before those are used.
	 */
	private void setupToolbarButtons() {
		ImageButton menuButton, notesMenuIcon, voiceNotesMenuIcon, searchMenuIcon, fontPlusMenuIcon, fontMinusMenuIcon;
		ToolbarMenuBinding menuBinding = binding.toolbarMenu;
		searchContainer = menuBinding.menuLayout;
		menuButton = menuBinding.menuButton;
		menuContainer = menuBinding.menuContainer;
		fontMinusMenuIcon = menuBinding.fontMinusMenuIcon;
		fontPlusMenuIcon = menuBinding.fontPlusMenuIcon;
		voiceNotesMenuIcon = menuBinding.voiceNotesMenuIcon;
		searchMenuIcon = menuBinding.searchMenuIcon;
		notesMenuIcon = menuBinding.notesMenuIcon;
		fontMinusMenuIcon.setOnClickListener(menuClickListener);
		fontPlusMenuIcon.setOnClickListener(menuClickListener);
		voiceNotesMenuIcon.setOnClickListener(menuClickListener);
		searchMenuIcon.setOnClickListener(menuClickListener);
		notesMenuIcon.setOnClickListener(menuClickListener);

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuContainer.getVisibility() == View.VISIBLE) {
					hideMenuCircular();
				} else {
					showMenuCircular();
				}
			}
		});
	}

	private synchronized void saveSourceHtml() {
		webView.loadUrl("javascript:this.document.location.href = 'source://' + encodeURIComponent(document.documentElement.outerHTML);");
		webView.clearCache(true);
	}

	/**
	 * Builds the backup object: customer and product fields plus one entry for this topic holding
	 * subTopicName and each textarea id mapped to its value. When latest_common.json exists, the
	 * entry replaces the one with the same subTopicName or is appended. Otherwise subTopics holds
	 * only this entry, and the whole file is rewritten with the current header values.
	 */
	private void saveNotesJson(HashMap<String,String> formData) {
		JSONObject wholeData = new JSONObject();
		JSONArray subTopicsArray = new JSONArray();
		JSONArray existingArray = new JSONArray();
		try {
			wholeData.put("customer_id", AppPreferences.getCustomerId());
			wholeData.put("lonestar_product_key", getResources().getString(R.string.product_key_name));
			wholeData.put("sml_product_key", "");
			wholeData.put("platform", "LS");
			wholeData.put("backup_from", "and");

			JSONObject topicNotes = new JSONObject();
			topicNotes.put("subTopicName",topicDisplayName);



			for (Map.Entry<String, String> entry:
					formData.entrySet()) {
				System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
				topicNotes.put(entry.getKey(), entry.getValue());
			}
			subTopicsArray.put(topicNotes);

			String fileName = hostActivity.getFilesDir() + "/Notes/latest_common.json";
			if (new File(fileName).exists()) {
				JSONObject savedNotes=new JSONObject(FileUtils.readFile(hostActivity, fileName));
				existingArray = savedNotes.getJSONArray("subTopics");
				if (findSubTopicIndex(existingArray)!=-1) {
					int index = findSubTopicIndex(existingArray);
					existingArray.put(index, topicNotes);
				} else {
					existingArray.put(topicNotes);
				}



				wholeData.put("subTopics", existingArray);
			} else {
				wholeData.put("subTopics", subTopicsArray);
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}

		final File directory = new File(hostActivity.getFilesDir()+"/Notes");
		if (!directory.exists()) {
			directory.mkdirs();
		}

		// createNewFile does nothing when the file exists, and FileOutputStream truncates it, so
		// the file always holds only the new JSON.
		File notesJsonFile = new File(directory, "latest_common.json");
		try {
			notesJsonFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(notesJsonFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(wholeData.toString());
			myOutWriter.close();
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	/**
	 * favItem is the toolbar star passed through, so a bookmark toggle updates its checked state
	 * and icon.
	 */
	private PopupMenu.OnMenuItemClickListener createFavouritesMenuListener(final MenuItem favItem) {
		return new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (menuItem.getItemId() == R.id.action_bookmark) {
					toggleBookmark(favItem);
					return true;
				} else if (menuItem.getItemId() == R.id.action_notes) {
					openTextNotes(true);
					return true;
				} else if (menuItem.getItemId() == R.id.action_audio_notes) {
					openAudioNotes(true);
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Encodes which notes exist: 1 for text only, 2 for audio only and 3 for both (1 + 2), 0 for
	 * none. The notes directory is created first when missing; getMenuIconDrawable picks the fling
	 * icon from this value.
	 */
	private int getNoteFileState() {
		String uuid=getResources().getString(R.string.productUUID);
		String notesDirectory = BookStorage.getNotesDirectory(appContext, uuid);
		if (!new File(notesDirectory).exists()) {
			BookStorage.createNotesDirectory(appContext, uuid);
		}
		String noteTextDownloadPath = notesDirectory + File.separator + notesTitle + ".txt";
		File txtFile = new File(noteTextDownloadPath);

		String audioDirectory = BookStorage.getNotesDirectory(appContext, uuid);
		if (!new File(audioDirectory).exists()) {
			BookStorage.createNotesDirectory(appContext, uuid);
		}
		String noteDownloadPath = audioDirectory + File.separator + notesTitle + ".m4a";
		File audiofile = new File(noteDownloadPath);

		if (audiofile.exists() && txtFile.exists()) {
			return 3;
		} else if (audiofile.exists()) {
			return 2;
		} else if (txtFile.exists()) {
			return 1;
		}
		return 0;
	}

	/**
	 * Unlike openTextNotes, this runs pending transactions so the dialog exists before getDialog
	 * is called, then stops a touch outside it from closing the editor.
	 */
	private void showNotesDialog() {
		Bundle args = new Bundle();
		args.putString("notes_title", notesTitle);
		FragmentTransaction ft = getParentFragmentManager().beginTransaction();
		Fragment prev = getParentFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		NoteEditorFragment fragment = new NoteEditorFragment();
		fragment.setArguments(args);
		fragment.show(ft, "dialog");
		getParentFragmentManager().executePendingTransactions();
		fragment.getDialog().setCanceledOnTouchOutside(false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.M)
	private void setupWebView(LayoutInflater inflater) {
		final TopicWebViewClient topicWebViewClient = new TopicWebViewClient();
		popupOverlay=binding.popupOverlay;
		webView = binding.webView;
		toolbar = binding.toolbarLayout.toolbar;

		final WebViewPopupBinding webViewPopupBinding = WebViewPopupBinding.inflate(inflater);
		popupAnchor = webViewPopupBinding.getRoot();
		popupWebView = webViewPopupBinding.webView;
		popupWebView.getSettings().setAllowFileAccess(true);

		popupAnchor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupShowing) {
					dismissPopup();
				}
			}
		});
		((AppCompatActivity) hostActivity).setSupportActionBar(toolbar);
		// setSupportActionBar must come first, or getSupportActionBar would not return the
		// toolbar's action bar.
		actionBar = ((AppCompatActivity) hostActivity).getSupportActionBar();
		setupToolbar();
		final Bundle args = getArguments();
		if (args != null) {
			topicUrl = args.getString("topic_url");
			anchor = args.getString("anchor");
			targetId = args.getString("target_id");
			topicDisplayName = args.getString("topic_displayName");
			showNotesOnLoad = args.getBoolean("Notes");
			showAudioNotesOnLoad = args.getBoolean("AudioNotes");
			toolbar.setTitle(topicDisplayName);
			notesTitle = topicDisplayName;
		} else {
			Log.e(logTag, "Arguments are null");
		}
		webView.setWebViewClient(topicWebViewClient);

		webView.setWebChromeClient(new WebChromeClient());
		webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
		webView.addJavascriptInterface(new JsBridge(appContext), "JSInterface");
		webView.getSettings().setAllowFileAccess(true);


			// A fling shows a toast with the topic name and an icon for the notes that exist.
			// onTouch returns the detector's result, and with the super calls returning false the
			// WebView still gets the touches and scrolls normally.
			final GestureDetector gestureDetector = new GestureDetector(appContext, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					CustomToast.makeToast(appContext, topicDisplayName, getMenuIconDrawable(), Toast.LENGTH_SHORT).show();
					return super.onFling(e1, e2, velocityX, velocityY);
				}
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					return super.onScroll(e1, e2, distanceX, distanceY);
				}
			});
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});


		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		// Applied before the first load so the page renders at the stored size.
		applyFontSize();
		// Spaces become %20 before loading, and handleUrlOverride compares later URLs against this
		// encoded form, so "t 1.html" is stored as "t%201.html".
		if (topicUrl.contains(" ")) {
			topicUrl = topicUrl.replace(" ", "%20");
		}
		if (anchor != null) {
			webView.loadUrl(topicUrl + anchor);
		} else {
			webView.loadUrl(topicUrl);
		}
			if (interactiveForm) {
				loadEditedNotes(webView, topicUrl);
			}
	}

	/**
	 * Returns null for state 0, so the fling toast then has no icon.
	 */
	private Drawable getMenuIconDrawable() {
		int noteState = getNoteFileState();
		Drawable drawable = null;
		switch (noteState) {
			case 1: {
				drawable = getResources().getDrawable(R.drawable.menu_notes_solid);
				break;
			}
			case 2: {
				drawable = getResources().getDrawable(R.drawable.menu_voice_notes_solid);
				break;
			}
			case 3: {
				drawable = createCombinedNotesIcon();
				break;
			}
		}
		return drawable;
	}

	/**
	 * Places the two icons side by side: the width is the sum, and the height and pixel config
	 * come from the text-note bitmap; two 48 px icons give a 96 px wide image with the voice icon
	 * drawn at x = 48.
	 */
	private Drawable createCombinedNotesIcon() {
		Bitmap textNoteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_notes_solid);
		Bitmap voiceNoteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_voice_notes_solid);
		Bitmap combinedBitmap = Bitmap.createBitmap(
				textNoteBitmap.getWidth() + voiceNoteBitmap.getWidth(),
				textNoteBitmap.getHeight(),
				textNoteBitmap.getConfig()
		);
		Canvas canvas = new Canvas(combinedBitmap);
		canvas.drawBitmap(textNoteBitmap, 0, 0, null);
		canvas.drawBitmap(voiceNoteBitmap, textNoteBitmap.getWidth(), 0, null);
		return new BitmapDrawable(getResources(), combinedBitmap);
	}

	/**
	 * A host other than HomeActivity gets back navigation on phones, and on tablets with the topic
	 * list hidden the bar is left unchanged. HomeActivity, or a tablet with the topic list
	 * visible, gets home navigation switched off.
	 */
	private void setupToolbar() {
		if (actionBar == null) {
			return;
		}
		toolbar.setTitleTextColor(getResources().getColor(R.color.Gray50));
		toolbar.setDrawingCacheBackgroundColor(getResources().getColor(R.color.Gray50));

		if (!(hostActivity instanceof HomeActivity) && (!isTablet || !SplitscreenActivity.topicListVisible)) {
			if (!isTablet) {
				showBackNavigation();
			}
			return;
		}

		disableActionBarNavigation();
	}

	private void addSearchHistory(String search) {
		// Duplicates and empty strings are ignored; each new query updates the autocomplete and
		// saves the whole set.
		if (!searchHistory.contains(search) && !search.equals("")) {
			searchHistory.add(search);
			refreshSearchAdapter();
			AppPreferences.setSearchHistory(searchHistory);
		}
	}

		/**
		 * Flips the star's checked state and icon, and then adds or removes the current page's
		 * history item in the stored favourites.
		 */
		private void toggleBookmark(MenuItem bookMarkItem) {
		boolean selected = false;
		if (bookMarkItem.isChecked()) {
			bookMarkItem.setIcon(getResources().getDrawable(R.drawable.ic_round_star_border_24px));
		} else {
			bookMarkItem.setIcon(getResources().getDrawable(R.drawable.ic_baseline_star_24px));
			selected = true;
		}
		bookMarkItem.setChecked(selected);
		DeviceUtils.tintMenuIcon(appContext, bookMarkItem, R.color.Gray50);
		updateBookmarkStorage(bookMarkItem.isChecked());
	}

	private void showFavouritesPopup(View view, final MenuItem favItem) {
		PopupMenu popup = new PopupMenu(hostActivity, view);
		popup.inflate(R.menu.favourites_notes_menu);
		Menu menu = popup.getMenu();

		updateMenuTitles(menu);

		popup.setOnMenuItemClickListener(createFavouritesMenuListener(favItem));

		popup.show();
	}

	/**
	 * Pages that the repository cannot find produce no item, so nothing is added to history for
	 * them.
	 */
	private void recordHistory() {


		HistoryItem item=getCurrentHistoryItem();
		if (item != null) {
			DeviceUtils.addHistory(item);
		}
	}

	private void showToast(String msg) {
		if (!msg.equals("")) {
			Toast.makeText(hostActivity,msg,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A stored size of 0 means none is set yet: the WebView default is used and saved, so later
	 * steps start from it.
	 */
	private void applyFontSize() {
		int fontSize = AppPreferences.getFontSize();
		if (fontSize == 0) {
			fontSize = webSettings.getDefaultFontSize();
			AppPreferences.setFontSize(fontSize);
		}
		webSettings.setDefaultFontSize(fontSize);
	}

	private void updateBookmarkStorage(boolean isBookmarked) {
		// Nothing is stored when the current page cannot be matched to a repository topic.
		HistoryItem item = getCurrentHistoryItem();
		if (item != null) {
			if (isBookmarked) {
				DeviceUtils.addFavourite(item);
			} else {
				DeviceUtils.removeFavourite(item);
			}
		}
	}

	/**
	 * Both forms of shouldOverrideUrlLoading delegate to handleUrlOverride, so the String and
	 * WebResourceRequest callbacks route URLs the same way.
	 */
	private class TopicWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);

			// the finished page may differ from the loaded topic url
			currentUrl = url;

			if (view.getTitle() != null) {
				toolbar.setTitle(view.getTitle());
			}

			// The view is logged only when a link flagged it; URLs containing "nodata" in any case
			// are not logged, but the flag is still cleared.
			if (pendingTopicLog && view.getTitle() != null) {

				if (!url.toLowerCase().contains("nodata")) {
					logUnlockedTopicView(view.getTitle());

					recordUnlockedTopicViewed();
				}

				pendingTopicLog = false;
			}
			try {
				//recording history item
				recordHistory();
				refreshFavouriteState();
				// notesTitle is reset to the argument title on every finish, so note files stay
				// keyed by that title even when the page's own title differs.
				notesTitle = topicDisplayName;
				addNoteHighlights();
				// The text note takes priority when both on-load flags are set; after either
				// dialog opens, neither opens again.
				if (showNotesOnLoad && !notesShownOnLoad) {
					openTextNotes(true);
					notesShownOnLoad = true;
				} else if (showAudioNotesOnLoad && !notesShownOnLoad) {
					showAudioNotesDialog(true);
					notesShownOnLoad = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			System.out.print(url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest req) {
			return handleUrlOverride(view, req.getUrl().toString());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			return handleUrlOverride(view, url);

		}
	}

	/**
	 * Same case-insensitive match as findSubTopicIndex, reporting only whether an entry for this
	 * topic exists.
	 */
	private boolean hasSubTopicEntry(JSONArray subTopics) {
		for (int i = 0; i < subTopics.length(); i++) {
			try {
				if (subTopics.getJSONObject(i).getString("subTopicName").equalsIgnoreCase(topicDisplayName)) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Writes the filled print document to Notes/newFile.html, deleting any earlier copy and
	 * creating the folder when missing; the delayed print step in handleSourceHtml loads this
	 * file.
	 */
	private synchronized void writeNotesHtml(Document document) {
		String file = hostActivity.getFilesDir() + "/Notes/newFile.html";
			if (FileUtils.fileExists(file)) {
				new File(file).delete();
			}
			final File directory = new File(hostActivity.getFilesDir() + "/Notes/");
			if (!directory.exists()) {
				directory.mkdirs();
			}

			File latestHTML = new File(directory, "newFile.html");
			try {
				latestHTML.createNewFile();
				FileOutputStream fOut = new FileOutputStream(latestHTML);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
				myOutWriter.append(document.html());
				myOutWriter.close();
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Runs only when latest_common.json and the topic file both exist. The topic HTML is
		 * parsed, each textarea gets its stored value by id, and the result is written to an
		 * "output" folder and loaded. Without the JSON file, the topic URL plus any anchor is
		 * loaded again.
		 */
		private void loadEditedNotes(WebView view, String contentUrl) {
			try {
				String file = hostActivity.getFilesDir() + "/Notes/latest_common.json";
				if (FileUtils.fileExists(file)) {
					if (FileUtils.fileExists(contentUrl.replaceAll("file://",""))) {
						Log.i("TF","html file is exist");
						String htmlContent =  FileUtils.readFile(hostActivity,contentUrl.replaceAll("file://",""));
						try {
							Document doc = Jsoup.parse(htmlContent);
							ArrayList<Element> allElements = doc.select("textarea");
							JSONObject savedNotes = new JSONObject(FileUtils.readFile(hostActivity, file));
							JSONArray existingArray = savedNotes.getJSONArray("subTopics");
							if (hasSubTopicEntry(existingArray)) {
								int index = findSubTopicIndex(existingArray);
								// Each textarea id must be a key of the stored entry; a missing
								// key throws a JSONException, which is caught below and skips the
								// write and the load.
								for (Element textareaElement : allElements) {
									textareaElement.attr("value", existingArray.getJSONObject(index).getString(textareaElement.id()));
									textareaElement.html(existingArray.getJSONObject(index).getString(textareaElement.id()));
								}
							}
							String url = topicUrl;
							int index = url.lastIndexOf('/');
							System.out.println(url.substring(0, index));
							System.out.println("------------------"+url.substring(0,index));
							url=url.substring(0, index);
							int ind = url.lastIndexOf('/');
							url=url.substring(0,ind)+"/output"+"/";
							String filePath=url.replace("file:/","");
							System.out.println("-----outPut-------------"+url);
							final File directory = new File(filePath);
							if (!directory.exists()) {
								directory.mkdirs();
							}

							File latestHTML = new File(directory, "tempHTML.html");
							try {
								latestHTML.createNewFile();
								FileOutputStream fOut = new FileOutputStream(latestHTML);
								OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
								myOutWriter.append(doc.html());
								myOutWriter.close();
								fOut.flush();
								fOut.close();
								String newURL=url+"tempHTML.html";
								Log.i("TF>>>URL>>>>>>", ">>newURL>>>>>>>"+newURL);
								webView.loadUrl(newURL);
							} catch (IOException e) {
								Log.e("Exception", "File write failed: " + e.toString());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						Log.i("TF","html file is not exist");
					}
				} else {
					if (anchor != null) {
						webView.loadUrl(topicUrl + anchor);
					} else {
						webView.loadUrl(topicUrl);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private void handleSourceHtml(final WebView view, String url) {
			try {
				String sourceDecoded =null;
				if (!url.contains("source")) {
					view.loadUrl("javascript:this.document.location.href = 'source://' + encodeURIComponent(document.documentElement.outerHTML);");

				} else {
					sourceDecoded = URLDecoder.decode(url, "UTF-8");
					sourceDecoded = sourceDecoded.substring(9);

					HashMap<String, String> formMap = new HashMap<>();
					ArrayList<Element> elements = Jsoup.parse(sourceDecoded).select("textarea");

					for (Element element : elements) {
						formMap.put(element.id(), element.attr("value"));
					}

					saveNotesJson(formMap);
					if (savePending) {
						savePending = false;
						if (getParentFragmentManager() != null) {
							getParentFragmentManager().popBackStack();
						}
					} else {

						if (saveRequested) {
							Toast.makeText(hostActivity, "Note saved!", Toast.LENGTH_SHORT).show();
						} else {
							String rootURl = topicUrl;
							int i = rootURl.lastIndexOf("/");
							rootURl = rootURl.substring(0, i);
							i = rootURl.lastIndexOf("/");
							rootURl = rootURl.substring(0, i);
							i = rootURl.lastIndexOf("/");
							rootURl = rootURl.substring(0, i);
							rootURl = rootURl.substring(0, rootURl.length() - 1);


							String printPagePath = rootURl + findTopic(targetId).getTopicHiddenId();
							printPagePath = printPagePath.substring(8);
							String htmlContent = FileUtils.readFile(hostActivity, printPagePath);
							Document doc = Jsoup.parse(htmlContent);
							// Only div elements whose id matches "note" followed by digits inside
							// tables are filled, each with the form value stored under the same
							// id.
							for (Element tbl : doc.select("table")) {
								for (Element ele : tbl.select("div[id~=note[0-9]+]")) {
									if (formMap.containsKey(ele.id())) {
										ele.text(formMap.get(ele.id()));
									}

								}
							}

							writeNotesHtml(doc);
							loadEditedNotes(view,topicUrl);
							// After writing newFile.html and reloading the edited topic, it waits
							// 2000 ms, then loads newFile.html zoomed out to overview width and
							// starts a print job named after the app with "_Print".
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									String filePath=hostActivity.getFilesDir() + "/Notes/newFile.html";
									view.clearHistory();
									view.setInitialScale(1);
									view.getSettings().setUseWideViewPort(true);
									view.getSettings().setLoadWithOverviewMode(true);
									view.loadUrl("file://"+filePath);
									PrintManager printManager = (PrintManager) hostActivity.getSystemService(Context.PRINT_SERVICE);
									String jobName = getString(R.string.app_name) + "_Print";
									PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter(jobName);
									if(printManager !=null) {
										printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
									}
								}
							}, 2 * 1000);
						}
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}


	}
