/*
 * Builds the home screen of one book: toolbar, bottom bar, cover, history and index popups, a news
 * card and a list of the book's indices. Taps are routed to the navigation drawer,
 * SplitscreenActivity, TopicFragment, NotesListFragment, PurchaseActivity or a web view. Nearly
 * every action first refuses to run while DeviceUtils reports a download in progress, then checks
 * that content exists on the device. The host activity supplies the TopicRepository, and the
 * static BaseActivity.title holds the book's title shared with other code. Most repository calls
 * pass a book id built the same way from the product key name and either the entitled edition or
 * the sample. The download and repository callbacks refresh the cover, header and index list, and
 * they rely on the views that onCreateView stores first.
 */
package com.telbeza.lonestar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.DrawerOpener;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.activities.WebViewActivity;
import com.telbeza.lonestar.adapters.IndexAdapter;
import com.telbeza.lonestar.analytics.AnalyticsManager;
import com.telbeza.lonestar.analytics.AnalyticsPayload;
import com.telbeza.lonestar.binding.BottomBarBinding;
import com.telbeza.lonestar.binding.GalaxyBarBinding;
import com.telbeza.lonestar.binding.HistoryPopupBinding;
import com.telbeza.lonestar.binding.HomeFragmentBinding;
import com.telbeza.lonestar.binding.IndexPopupBinding;
import com.telbeza.lonestar.content.TopicRepository;
import com.telbeza.lonestar.data.CommonData;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.repository.models.Edition;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.storage.files.BookStorage;
import com.telbeza.lonestar.storage.files.FileUtils;
import com.telbeza.lonestar.utils.AppPreferences;
import com.telbeza.lonestar.utils.ConnectivityUtils;
import com.telbeza.lonestar.utils.DeviceUtils;
import com.telbeza.lonestar.utils.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields below are set from the view binding in onCreateView, so the callbacks that touch them
 * need that method to have run first. The two Shown flags track whether each popup is on screen
 * and are cleared by the matching dismiss methods.
 */
public class HomeFragment extends BaseFragment {

  private HomeFragmentBinding binding;
  /**
   * Cast from the activity in onCreateView. getRepository may return null, and most methods then
   * skip their repository work and leave the screen as it is.
   */
  private TopicRepositoryProvider host;
  /**
   * Stays null when the attached context does not implement DrawerOpener.
   */
  private DrawerOpener drawerOpener;

  private View indexPopupView;
  /**
   * Read by the click handlers of the popup view and the dim layer, and by isIndexPopupShown.
   */
  private boolean indexPopupShown;
  private PopupWindow indexPopup;

  /**
   * Set to true when the history popup is shown and back to false in dismissHistoryPopup, so a
   * second tap on the history button closes it instead.
   */
  private boolean historyPopupShown;
  private PopupWindow historyPopup;
  private View historyPopupView;
  private ListView historyList;
  private TextView historyTitle;
  /**
   * Replaced on each history tap. The popup's list is built from this array in the same order, so
   * a clicked list position is a valid index into it.
   */
  private HistoryItem[] historyItems;

  private TextView editionText;
  private TextView authorText;
  private TextView versionText;

  private ImageButton purchaseButton;
  private ImageView coverImage;
  /**
   * Cover most recently returned by the repository, or null when none was found, in which case the
   * home logo is shown.
   */
  private Bitmap coverBitmap;
  /**
   * Made visible behind a popup and set back to INVISIBLE whenever a popup is dismissed.
   */
  private RelativeLayout dimLayout;

  private TextView statusText;
  private TextView indexLoadingText;
  private ProgressBar progressBar;

  private RecyclerView indexList;
  private IndexAdapter indexSelectionAdapter;
  /**
   * Shared list of the current book's indices. It is reloaded by loadIndices, by the index button
   * and by the request code 2 result, and it is read by the request code 5 result.
   */
  private List<HierarchicalList> hierarchicalList;

  private String logTag = HomeFragment.class.getSimpleName();
  private Context context;
  /**
   * Kept from onDownloadPaused so that onDownloadResumed can close the same dialog.
   */
  private AlertDialog messageDialog;

  /**
   * Puts the topic name and type under two fixed keys, turns the map into a JSON object through
   * AnalyticsPayload and logs it as a "Viewed Topic" event.
   */
  private void trackViewedTopic(String source, String sourceType) {
    Map<String, String> params = new HashMap<>();
    params.put("Topic Name", source);
    params.put("Topic Type", sourceType);
    logEventWithParams(
        "Viewed Topic",
        AnalyticsPayload.fromMap(params));
  }

  private void trackTopicView(String source, String sourceType) {
    trackViewedTopic(source, sourceType);
  }

  /**
   * Runs only when the repository and BaseActivity.title are both present; otherwise the stored
   * purchase preferences keep their old values. When the product is purchased, the first and
   * second entries of the entitled editions become the primary and secondary entitlements. When it
   * is not, both are cleared and the purchased flag is stored as false.
   */
  private void refreshPurchaseState() {
    TopicRepository titleManager = host.getRepository();
    String productId = AppPreferences.getProductId();
    if (titleManager != null && BaseActivity.title != null) {
      Boolean purchased = titleManager.isProductPurchased(productId);
      AppPreferences.setProductPurchased(purchased);
      if (purchased) {
        String[] entitledEditions = titleManager.getEntitledEditions(productId);
        AppPreferences.setPrimaryEntitlement(entitledEditions[0]);
        AppPreferences.setSecondaryEntitlement(entitledEditions[1]);
      } else {
        AppPreferences.setPrimaryEntitlement(null);
        AppPreferences.setSecondaryEntitlement(null);
        AppPreferences.setProductPurchased(Boolean.valueOf(false));
      }
    }
  }

  /**
   * The title is reloaded first so that the purchase check reads the current product. The stored
   * purchase state is left alone while a download runs.
   */
  private void refreshProductState() {
    loadActiveProduct();
    if (!DeviceUtils.isDownloadInProgress()) {
      refreshPurchaseState();
    }
  }

  /**
   * Writes the static BaseActivity.title that many methods in this class read. It is left
   * unchanged when no repository is available.
   */
  private void loadActiveProduct() {
    TopicRepository titleManager = host.getRepository();
    if (titleManager != null) {
      String productName = getResources().getString(R.string.product_key_name);
      BaseActivity.title = titleManager.getTitle(productName);
    }
  }

  /**
   * All three buttons show the same long toast and do nothing else while a download is in
   * progress.
   */
  private void setupBottomButtons() {
    BottomBarBinding bottomBarBinding = binding.bottomBar;
    ImageButton indexButton = bottomBarBinding.indexButton;
    ImageButton menuButton = bottomBarBinding.menuButton;
    ImageButton notesButton = bottomBarBinding.notesButton;

    menuButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (DeviceUtils.isDownloadInProgress()) {
              Toast.makeText(
                      getActivity(),
                      getResources().getString(R.string.msg_download_progress),
                      Toast.LENGTH_LONG)
                  .show();
            } else {
              drawerOpener.openDrawer(v);
            }
          }
        });
    notesButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (DeviceUtils.isDownloadInProgress()) {
              Toast.makeText(
                      getActivity(),
                      getActivity().getResources().getString(R.string.msg_download_progress),
                      Toast.LENGTH_LONG)
                  .show();
            } else {
              // With content on the device, the notes list replaces the container and is put on
              // the back stack, so Back returns to this screen.
              if (DeviceUtils.isContentAvailable(context)) {
                NotesListFragment notesListFragment = new NotesListFragment();
                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, notesListFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
              } else {

                // Without content, the message depends on the network: a no-internet dialog when
                // offline, and a plain "No Content Available" dialog when online.
                if (!ConnectivityUtils.isConnected()) {
                  DialogHelper.showMessage(
                      getActivity(),
                      getResources()
                          .getString(R.string.dialog_title_no_internet),
                      getResources().getString(R.string.message_connect_internet));
                } else {
                  DialogHelper.showMessage(getActivity(), "", "No Content Available");
                }
              }
            }
          }
        });
    indexButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (DeviceUtils.isDownloadInProgress()) {
              Toast.makeText(
                      getActivity(),
                      getActivity().getResources().getString(R.string.msg_download_progress),
                      Toast.LENGTH_LONG)
                  .show();
            } else {
              // Loads the book's index lists, marks the one named "Main Index.json" as selected
              // and opens the split screen with search shown.
              if (DeviceUtils.isContentAvailable(context)) {
                try {
                  TopicRepository titleManager = host.getRepository();
                  String productId = AppPreferences.getProductId();
                  String productName = getResources().getString(R.string.product_key_name);
                  if (titleManager != null) {
                    // Any entitlement counts as purchased here, so the entitled edition is used
                    // instead of the sample.
                    Boolean purchased = CommonData.getInstance(getActivity()).hasAnyEntitlement();
                    String bookId = null;
                    // The bookId is the product key name joined with a dot to the current edition,
                    // or to the sample edition when nothing is entitled. For example, key "X" and
                    // edition "E1" give "X.E1". getTopic, getContentBaseUrl, openSplitscreen,
                    // loadIndices, onCoverLoaded and onActivityResult use the same rule.
                    if (purchased)
                      bookId = productName + "." + AppPreferences.getCurrentEdition();
                    else
                      bookId = productName + "." + BaseActivity.title.getSample();
                    // This overwrites the shared field that onActivityResult later walks for request
                    // code 5.
                    hierarchicalList =
                        titleManager.getHierarchicalLists(productId, bookId, purchased);
                  }
                  // The counter is raised before each test, so it ends at the zero-based position
                  // of the match. For example, lists [toc.json, Main Index.json] store 1. The name
                  // test ignores case and skips lists with no file name. With no match, the stored
                  // position keeps its earlier value.
                  int mainIndexIndex = -1;
                  for (HierarchicalList list : hierarchicalList) {
                    ++mainIndexIndex;
                    if (list.getFileName() != null
                        && list.getFileName().equalsIgnoreCase("Main Index.json")) {
                      AppPreferences.setSelectedIndexPosition(mainIndexIndex);
                      break;
                    }
                  }
                  // openSplitscreen reads back the position just stored and, with true as the
                  // second argument, asks for the search view.
                  openSplitscreen(false, true);
                } catch (Exception e) {
                  // Any exception in the block is printed and the split screen is not opened.
                  e.printStackTrace();
                }
              } else {

                if (!ConnectivityUtils.isConnected()) {
                  DialogHelper.showMessage(
                      getActivity(),
                      getResources()
                          .getString(R.string.dialog_title_no_internet),
                      getResources().getString(R.string.message_connect_internet));
                } else {
                  DialogHelper.showMessage(getActivity(), "", "No Content Available");
                }
              }
            }
          }
        });
  }

  /**
   * The purchase button is kept in a field because onResume re-enables it.
   */
  private void setupToolbar() {
    GalaxyBarBinding galaxyBarBinding = binding.toolbar;
    ImageButton galaxyButton = galaxyBarBinding.galaxyButton;
    this.purchaseButton = galaxyBarBinding.purchaseButton;
    galaxyButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // One toast is shown in both branches. During a download it is the long progress
            // message and the drawer stays shut. Otherwise the event is logged, the drawer opens
            // and a short hint is shown.
            String msg = null;
            int msgLength = Toast.LENGTH_LONG;
            if (DeviceUtils.isDownloadInProgress()) {
              msg = getResources().getString(R.string.msg_download_progress);
            } else {
              logEvent("Opened Galaxy Screen");
              drawerOpener.openDrawer(v);
              msg = getActivity().getResources().getString(R.string.msg_open_galaxy_apps);
              msgLength = Toast.LENGTH_SHORT;
            }
            Toast.makeText(getActivity(), msg, msgLength).show();
          }
        });
    this.purchaseButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The button stays disabled until onResume re-enables it, so repeated taps cannot start the
            // purchase flow twice.
            purchaseButton.setEnabled(false);
            onPurchaseRequested();
          }
        });
  }

  /**
   * Both onAttach overloads store the same context and drawer opener, so either entry point leaves
   * these fields set.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    context = activity;
    if (activity instanceof DrawerOpener) {
      drawerOpener = (DrawerOpener) activity;
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    if (context instanceof DrawerOpener) {
      drawerOpener = (DrawerOpener) context;
    }
  }

  /**
   * The host activity must implement TopicRepositoryProvider or the cast fails. The two popup
   * layouts are inflated once here and reused by every popup. loadIndices runs last because it
   * uses indexLoadingText and indexList, which are stored above it.
   */
  @Override
  public View onCreateView(
          LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    host = (TopicRepositoryProvider) getActivity();
    binding = HomeFragmentBinding.inflate(inflater, container, false);

    setupToolbar();
    setupBottomButtons();
    coverImage = binding.coverImage;
    statusText = binding.statusText;
    progressBar = binding.progressBar;
    indexLoadingText = binding.indexLoadingText;
    // Kept hidden until loadIndices finds content on the device.
    indexLoadingText.setVisibility(View.GONE);
    indexList = binding.indexList;
    dimLayout = binding.dimLayout;
    IndexPopupBinding indexPopupBinding = IndexPopupBinding.inflate(inflater);
    indexPopupView = indexPopupBinding.getRoot();
    ImageView indexClosePopupImage = indexPopupBinding.closeImage;
    editionText = indexPopupBinding.editionText;
    authorText = indexPopupBinding.authorText;
    versionText = indexPopupBinding.versionText;

    HistoryPopupBinding historyPopupBinding = HistoryPopupBinding.inflate(inflater);
    historyPopupView = historyPopupBinding.getRoot();
    historyTitle = historyPopupBinding.historyTitle;
    historyList = historyPopupBinding.historyList;

    // A tap anywhere on the popup body closes it, but only while the popup is marked as shown.
    indexPopupView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (indexPopupShown) dismissIndexPopup();
          }
        });

    historyPopupView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (historyPopupShown) dismissHistoryPopup();
          }
        });

    // Checked in order: a download in progress gives a toast, content with history shows or
    // toggles the popup, content without history gives a toast, and no content gives a dialog with
    // no toast.
    binding.historyButton
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                String msg = null;
                if (DeviceUtils.isDownloadInProgress())
                  msg = getActivity().getResources().getString(R.string.msg_download_progress);
                else if (DeviceUtils.isContentAvailable(context)) {
                  // History items are fetched on every tap, so the popup always lists the latest
                  // entries.
                  historyItems = DeviceUtils.getHistoryItems();
                  if (historyItems != null && historyItems.length > 0) {
                    // WRAP_CONTENT for both sides. The popup is created afresh on every tap
                    // but reuses the same inflated view.
                    historyPopup = new PopupWindow(historyPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    historyPopup.setOutsideTouchable(true);
                    historyPopup.setFocusable(true);
                    historyPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    historyPopup.setOnDismissListener(
                        new PopupWindow.OnDismissListener() {

                          @Override
                          public void onDismiss() {
                            dismissHistoryPopup();
                          }
                        });

                    historyTitle.setText(
                        getResources().getString(R.string.header_history_popup));
                    // Titles are copied in the same order as historyItems so that list positions
                    // match array indices.
                    String[] topicsList = new String[historyItems.length];

                    for (int i = 0; i < historyItems.length; i++) {
                      topicsList[i] = historyItems[i].getTitle();
                    }
                    ArrayAdapter<String> arrayAdapter =
                        new ArrayAdapter<String>(
                            getActivity(),
                            R.layout.list_item,
                            R.id.txt_item,
                            topicsList);

                    historyList.setAdapter(arrayAdapter);

                    historyList.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {

                          public void onItemClick(
                              AdapterView<?> parent, View view, int position, long id) {

                            // An item with a target id is resolved through the repository. One
                            // without a target id is treated as a path under the book's content
                            // folder.
                            String key = historyItems[position].getTargetId();
                            String topicAnchor = historyItems[position].getAnchor();
                            String uri = historyItems[position].getUrl();
                            String topicTitle = historyItems[position].getTitle();
                            // When the repository cannot find the target id, getTopic returns null
                            // and a not-available toast is shown instead.
                            if (key != null) {
                              Topic topic = getTopic(key);
                              if (topic != null) {
                                String contentUrl = topic.getTopicUrl();
                                trackTopicView(
                                    topicTitle,
                                    "Unlocked Topic");
                                saveViewedFlag("viewedUnlockedTopics");
                                Log.i(logTag, "anchor :: " + topicAnchor);
                                Log.i(logTag, "topicUrl :: " + contentUrl);
                                Log.i(logTag, "topicTitle :: " + topicTitle);
                                Log.i(logTag, "targetId :: " + key);
                                openTopic(topicAnchor, contentUrl, topicTitle, key);
                              } else {
                                Toast.makeText(
                                        getActivity(),
                                        getActivity()
                                            .getResources()
                                            .getString(R.string.message_topic_not_available),
                                        Toast.LENGTH_LONG)
                                    .show();
                              }
                            } else {
                              try {
                                String contentUrl =
                                    getContentBaseUrl() + uri;
                                String baseUrl = contentUrl.replace("file://", "");
                                if (baseUrl.contains("#")) {
                                  baseUrl =
                                      baseUrl.substring(0, baseUrl.indexOf("#"));
                                }
                                if (FileUtils.exists(baseUrl)) {
                                  trackTopicView(topicTitle, "Unlocked Topic");
                                  saveViewedFlag("viewedUnlockedTopics");
                                  openTopic(topicAnchor, contentUrl, topicTitle, key);
                                } else {
                                  Toast.makeText(
                                          getActivity(),
                                          getActivity().getResources()
                                              .getString(R.string.message_topic_not_available),
                                          Toast.LENGTH_LONG)
                                      .show();
                                }
                              } catch (Exception e) {
                                Toast.makeText(
                                        getActivity(),
                                        getActivity()
                                            .getResources()
                                            .getString(R.string.message_topic_not_available),
                                        Toast.LENGTH_LONG)
                                    .show();
                              }
                            }
                            // The popup is closed after every item tap, whether or not the topic
                            // opened.
                            dismissHistoryPopup();
                          }
                        });

                    // A tap while the popup is showing closes it. Otherwise the popup is centred
                    // horizontally with a vertical offset of -40 over the dim layer.
                    if (!historyPopupShown) {
                      dimLayout.setVisibility(View.VISIBLE);
                      historyPopup.showAtLocation(historyPopupView, Gravity.CENTER_HORIZONTAL, 0, -40);
                      historyPopupShown = true;
                    } else dismissHistoryPopup();
                    // Returns early so that the toast at the end of the handler is not shown after
                    // the popup opens or closes.
                    return;
                  } else
                    msg = getActivity().getResources()
                        .getString(R.string.message_no_history);
                } else {
                  if (!ConnectivityUtils.isConnected()) {
                    DialogHelper.showMessage(
                        getActivity(),
                        getResources().getString(R.string.dialog_title_no_internet),
                        getResources().getString(R.string.message_connect_internet));
                  } else {
                    DialogHelper.showMessage(getActivity(), "", "No Content History Available");
                  }
                  return;
                }

                // Reached only with the download message or the empty-history message set.
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
              }
            });

    // Opens a fixed URL in WebViewActivity in a new task that clears activities above it. The
    // boolean extras set the web view's toolbar and close options.
    binding.medbeatsCard.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (DeviceUtils.isDownloadInProgress()) {
              Toast.makeText(
                      getActivity(),
                      getActivity().getResources().getString(R.string.msg_download_progress),
                      Toast.LENGTH_LONG)
                  .show();
            } else {
              Intent medbeatsIntent = new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
              medbeatsIntent.putExtra("web_view_url", "https://news.example/?utm_source=LSAND&utm_medium=App&utm_campaign=Content");
              medbeatsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              medbeatsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              medbeatsIntent.putExtra("is_bottom_toolbar_enable", true);
              medbeatsIntent.putExtra("is_close_enable", false);
              medbeatsIntent.putExtra("from_Medbeats_Card", true);
              startActivity(medbeatsIntent);
            }
          }
        });

    // The product and purchase state are refreshed before the checks. With content available, the
    // split screen opens with neither sample topics nor search. With no content and no download,
    // the tap does nothing.
    coverImage
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                refreshProductState();
                if (DeviceUtils.isDownloadInProgress())
                  Toast.makeText(
                          getActivity(),
                          getResources().getString(R.string.msg_download_progress),
                          Toast.LENGTH_LONG)
                      .show();
                else if (DeviceUtils.isContentAvailable(context)) {
                  openSplitscreen(false, false);
                }
              }
            });

    // Closes only the index popup. The history popup is closed by its own dismiss listener and its
    // own click handler.
    dimLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (indexPopupShown) {
              indexPopup.dismiss();
              dimLayout.setVisibility(View.INVISIBLE);
              indexPopupShown = false;
            }
          }
        });

    loadIndices();
    return binding.getRoot();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The binding is released with the view, so it must not be used again after this point until
    // onCreateView runs.
    binding = null;
  }

  /**
   * Returns null when no repository is available. The book id follows the same key-plus-edition
   * rule as the index button.
   */
  private Topic getTopic(String targetId) {
    TopicRepository titleManager = host.getRepository();
    Log.i(logTag, "getTopic titleManager :: " + titleManager);
    String productId = AppPreferences.getProductId();
    String productName = getResources().getString(R.string.product_key_name);
    Topic topic = null;
    if (titleManager != null) {
      Boolean purchased = CommonData.getInstance(getActivity()).hasAnyEntitlement();
      String bookId = null;
      if (purchased) bookId = productName + "." + AppPreferences.getCurrentEdition();
      else bookId = productName + "." + BaseActivity.title.getSample();
      topic = titleManager.getTopic(productId, bookId, targetId, purchased);
    }
    return topic;
  }

  // Builds the file:// URL of the content folder of the current book.
  private String getContentBaseUrl() {
    String productName = getResources().getString(R.string.product_key_name);
    String contentBaseUrl = null;
    if (BaseActivity.title != null) {
      Boolean purchased = CommonData.getInstance(getActivity()).hasAnyEntitlement();
      String bookId = null;
      if (purchased) bookId = productName + "." + AppPreferences.getCurrentEdition();
      else bookId = productName + "." + BaseActivity.title.getSample();
      // The directory depends on the product id and on whether anything is entitled. The method
      // returns null while BaseActivity.title is not loaded.
      String bookDirectory =
          BookStorage.getContentDirectory(
              getActivity().getApplicationContext(), AppPreferences.getProductId(), purchased);
      String separator = File.separator;
      contentBaseUrl = "file://" + bookDirectory + separator + bookId + separator + "content";
    }
    return contentBaseUrl;
  }

  /**
   * Stores a named flag on the analytics user, for example "viewedUnlockedTopics" after a topic
   * opens from history.
   */
  private void saveViewedFlag(String flagName) {
    AnalyticsManager.getInstance(getActivity());
    AnalyticsManager.setUserFlag(flagName);
  }

  /**
   * As a side effect, this refreshes the static BaseActivity.titles. It is true only when the
   * titles are loaded and the repository reports purchases, and false whenever no repository is
   * available.
   */
  private boolean hasPurchasedProduct() {
    TopicRepository titleManager = host.getRepository();
    boolean hasPurchases = false;
    if (titleManager != null) {
      BaseActivity.titles = titleManager.getTitles();
      hasPurchases = titleManager.hasPurchases();
    }
    return BaseActivity.titles != null && hasPurchases;
  }

  /**
   * Chooses which index list the split screen shows and starts it through the activity with
   * request code 7. The result therefore goes to the activity's onActivityResult, not directly
   * here. Any exception in the block is printed and nothing opens.
   */
  private void openSplitscreen(boolean openSampleTopics, boolean openSearch) {
    TopicRepository titleManager = host.getRepository();
    String productId = AppPreferences.getProductId();
    String productName = getResources().getString(R.string.product_key_name);

    HierarchicalList tocHierarchicalList = null;

    try {
      List<HierarchicalList> indexLists = null;
      if (titleManager != null) {
        Boolean purchased = CommonData.getInstance(getActivity()).hasAnyEntitlement();
        String bookId = null;
        if (purchased) bookId = productName + "." + AppPreferences.getCurrentEdition();
        else bookId = productName + "." + BaseActivity.title.getSample();
        indexLists = titleManager.getHierarchicalLists(productId, bookId, purchased);
      }
      // The first list is the default when no stored position is valid and no list is named
      // toc.json.
      tocHierarchicalList = indexLists.get(0);
      int indexPosition = AppPreferences.getSelectedIndexPosition();
      // A stored position is used only when it is not -1 and lies inside the list. For example,
      // position 3 with two lists falls through to the toc.json search.
      if (indexPosition != -1 && indexPosition < indexLists.size()) {
        tocHierarchicalList = indexLists.get(indexPosition);
      } else {
        // The loop does not stop at a match, so if several lists are named toc.json (ignoring
        // case), the last one wins.
        for (HierarchicalList hierarchicalList : indexLists) {
          if (hierarchicalList.getFileName() != null &&
              hierarchicalList.getFileName().equalsIgnoreCase("toc.json")) {
            tocHierarchicalList = hierarchicalList;
          }
        }
      }
      Intent intent = new Intent(getActivity(), SplitscreenActivity.class);
      intent.putExtra("VIEW_SAMPLE_TOPICS", openSampleTopics);
      intent.putExtra("SHOW_SEARCH", openSearch);
      intent.putExtra("HIERARCHICAL_LIST", tocHierarchicalList);
      getActivity().startActivityForResult(intent, 7);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Used by onPurchaseRequested when the user already has purchases. The context must be a
   * HomeActivity for the cast to succeed.
   */
  private void openPurchaseWithCarousel() {
    // Request code 2 is matched in onActivityResult when the purchase screen returns.
    Intent intent = new Intent(getActivity(), PurchaseActivity.class);
    intent.putExtra("show_carousel", true);
    ((HomeActivity) context).startActivityForResult(intent, 2);
  }

  /**
   * Used when the user has no purchases yet, and also returns with request code 2.
   */
  private void openPurchaseScreen() {
    Intent intent = new Intent(getActivity(), PurchaseActivity.class);
    intent.putExtra("show_carousel", false);
    ((HomeActivity) context).startActivityForResult(intent, 2);
  }

  /**
   * Hides this fragment and replaces the container with the topic, tagged with its class name. The
   * transaction goes on the back stack, so Back returns here.
   */
  private void openTopic(
      String anchor,
      String topicUrl,
      String topicTitle,
      String targetId) {
    TopicFragment topicFragment =
        TopicFragment.newInstance(topicUrl, topicTitle, anchor, targetId, false, false);
    FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
    fragmentTransaction.hide(this);
    fragmentTransaction.replace(R.id.fragment_container, topicFragment, TopicFragment.class.getSimpleName());
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  /**
   * Does nothing until a history popup has been created. It is also called from the popup's own
   * dismiss listener, so a dismissal always hides the dim layer and clears the flag.
   */
  public void dismissHistoryPopup() {
    if (historyPopup != null) {
      historyPopup.dismiss();
      dimLayout.setVisibility(View.INVISIBLE);
      historyPopupShown = false;
    }
  }

  public void dismissIndexPopup() {
    if (indexPopup != null) {
      indexPopup.dismiss();
      dimLayout.setVisibility(View.INVISIBLE);
      indexPopupShown = false;
    }
  }

  /**
   * Returns the same value as the logTag field.
   */
  public String getLogTag() {
    return HomeFragment.class.getSimpleName();
  }

  public boolean isIndexPopupShown() {
    return indexPopupShown;
  }

  /**
   * Refreshes the author, version and edition labels and the download status row. The status row
   * changes only when a repository is available.
   */
  private void updateHeader() {
    if (getActivity()
        .getResources()
        .getString(R.string.product_list_no_author)
        .contains(getActivity().getResources().getString(R.string.product_key_name))) {
      authorText.setText(getActivity().getResources().getString(R.string.editor));
    } else {
      authorText.setText(
          getActivity().getResources().getString(R.string.label_authors)
              + " "
              + getActivity().getResources().getString(R.string.editor));
    }
    // The version label is the short name followed by the version format string filled with the
    // package's versionName. If the package lookup fails, the exception is printed and the label
    // is left as it was.
    try {
      String ver =
          getActivity()
              .getPackageManager()
              .getPackageInfo(getActivity().getPackageName(), 0)
              .versionName;
      versionText.setText(
          getResources().getString(R.string.shortName)
              + " "
              + String.format(getActivity().getResources().getString(R.string.version), ver));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    TopicRepository titleManager = host.getRepository();
    Log.i(logTag, "loadData titleManager :: " + titleManager);
    String editionIdFromRepository = null;
    String editionDisplayNameFromRepository = null;
    if (titleManager != null) {
      if (BaseActivity.title != null) {
        Boolean purchased = CommonData.getInstance(getActivity()).hasAnyEntitlement();
        String bookId = null;
        // Unlike the other methods, this one uses a bare edition id with no product key prefix,
        // because it is compared with each edition's id.
        if (purchased) bookId = AppPreferences.getCurrentEdition();
        else bookId = BaseActivity.title.getCurrentEdition();
        editionIdFromRepository = bookId;
        // Every matching edition sets the label, so with duplicate ids the last match is shown.
        // With no match, the label keeps its earlier text.
        for (Edition edition : BaseActivity.title.getEditions()) {
          if (edition.getEditionId().equals(editionIdFromRepository)) {
            editionDisplayNameFromRepository = edition.getLongDisplayName();
            editionText.setText(editionDisplayNameFromRepository);
          }
        }
      }
      // The status text and progress bar stay visible only while a download runs.
      if (DeviceUtils.isDownloadInProgress()) {
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
      } else {
        statusText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
      }
    }
  }

  private void logEvent(String eventName) {
    AnalyticsManager.getInstance(getActivity()).logEvent(eventName);
  }

  private void logEventWithParams(String eventName, JSONObject params) {
    AnalyticsManager.getInstance(getActivity()).logEventWithParams(eventName, params);
  }

  /**
   * Checks run in a fixed order: a running download, then a missing title (treated as offline),
   * then whether any purchases exist. That last test picks between the plain purchase screen and
   * the carousel, and both log the same "Opened Purchase Screen" event with source Home.
   */
  @Override
  public void onPurchaseRequested() {
    if (DeviceUtils.isDownloadInProgress()) {
      Toast.makeText(
              getActivity(),
              getActivity().getResources().getString(R.string.msg_download_progress),
              Toast.LENGTH_LONG)
          .show();
    } else if (BaseActivity.title == null) {
      DialogHelper.showMessage(
          getActivity(),
          getResources().getString(R.string.dialog_title_no_internet),
          getResources().getString(R.string.message_connect_internet));
    } else if (!hasPurchasedProduct()) {
      Map<String, String> params = new HashMap<>();
      params.put("Source", "Home");
      logEventWithParams(
          "Opened Purchase Screen",
          AnalyticsPayload.fromMap(params));
      openPurchaseScreen();
    } else {
      Map<String, String> params = new HashMap<>();
      params.put("Source", "Home");
      logEventWithParams(
          "Opened Purchase Screen",
          AnalyticsPayload.fromMap(params));
      openPurchaseWithCarousel();
    }
  }

  /**
   * Replaces the status text with the extraction wait message without changing its visibility.
   */
  @Override
  public void onExtractionWaiting() {
    statusText.setText(getActivity().getResources().getString(R.string.extraction_wait_msg));
  }

  /**
   * Picks the entitled edition's cover when an edition is stored, and otherwise the sample's cover
   * when the title is loaded. The bundled home logo is used when there is no repository, no title,
   * or no cover from the repository.
   */
  @Override
  public void onCoverLoaded() {
    TopicRepository titleManager = host.getRepository();
    String productId = AppPreferences.getProductId();
    String productName = getResources().getString(R.string.product_key_name);
    // The logo is decoded on every call, even when a repository cover replaces it.
    Bitmap defaultCover =
        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.home_logo);
    coverBitmap = null;
    String bookId = null;
    if (titleManager != null) {
      Boolean purchased = CommonData.getInstance(getActivity()).hasAnyEntitlement();
      if (purchased && AppPreferences.getCurrentEdition() != null) {
        bookId = productName + "." + AppPreferences.getCurrentEdition();
        coverBitmap = titleManager.getCoverImage(productId, bookId, purchased);
      } else if (BaseActivity.title != null) {
        bookId = productName + "." + BaseActivity.title.getSample();
        coverBitmap = titleManager.getCoverImage(productId, bookId, purchased);
      }
      if (coverBitmap != null) {
        defaultCover = coverBitmap;
      }
    }
    if (coverBitmap != null) coverImage.setImageBitmap(coverBitmap);
    else coverImage.setImageBitmap(defaultCover);
  }

  /**
   * Shows the percentage next to the message and moves the bar. For example, progress 42 gives
   * "<download message> 42%" and sets the bar to 42.
   */
  @Override
  public void onDownloadProgress(int progress) {
    statusText.setVisibility(View.VISIBLE);
    statusText.setText(
        getActivity().getResources().getString(R.string.download_progress_msg) + " " + progress + "%");
    progressBar.setVisibility(View.VISIBLE);
    progressBar.setProgress(progress);
  }

  /**
   * Resets the text and bar to 0 and hides them before the failure dialog appears.
   */
  @Override
  public void onDownloadFailed() {
    statusText.setVisibility(View.INVISIBLE);
    statusText
        .setText(getActivity().getResources().getString(R.string.download_progress_msg) + " " + 0 + "%");
    progressBar.setVisibility(View.INVISIBLE);
    progressBar.setProgress(0);
    DialogHelper.showMessage(
        getActivity(),
        getResources().getString(R.string.download_warning_title),
        getResources().getString(R.string.download_failed_msg));
  }

  @Override
  public void onDownloadPaused() {
    Log.i(logTag, "downloadPaused");
    messageDialog =
        DialogHelper.showMessage(getActivity(), "Download Paused", "Please check your internet connection");
  }

  /**
   * purchaseButton is set in setupToolbar during onCreateView, which runs before onResume in the
   * fragment lifecycle, so it is present here.
   */
  @Override
  public void onResume() {
    super.onResume();
    purchaseButton.setEnabled(true);
  }

  @Override
  public void onDownloadResumed() {
    Log.i(logTag, "downloadPaused");
    // Closes the paused dialog only if it is still showing. A dialog the user already closed is
    // left alone.
    if (messageDialog != null && messageDialog.isShowing()) {
      messageDialog.dismiss();
    }
    Toast.makeText(getActivity(), getString(R.string.download_resumed), Toast.LENGTH_LONG).show();
  }

  /**
   * Unlike onDownloadFinished, this does not reload the cover or report analytics.
   */
  @Override
  public void onDownloadSuccess() {
    statusText.setVisibility(View.INVISIBLE);
    progressBar.setVisibility(View.INVISIBLE);
    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.download_success_msg),
        Toast.LENGTH_LONG).show();
    updateHeader();
    loadIndices();
  }

  /**
   * The license state is refreshed on the HomeActivity first, so the cover, analytics, header and
   * indices that follow read the updated entitlements.
   */
  @Override
  public void onDownloadFinished() {
    ((HomeActivity) context).refreshLicenseState();
    onCoverLoaded();
    reportUserAnalytics();
    updateHeader();
    loadIndices();
  }

  /**
   * The repository comes after the first layout; a book already on disk, with its title, is shown then.
   */
  @Override
  public void onServiceConnected() {
    if (BaseActivity.title != null && DeviceUtils.isContentAvailable(context)) {
      onDownloadFinished();
    }
  }

  /**
   * The user type is "purchased" when anything is entitled, otherwise "purchase_attempted" if a
   * purchase was tried, and otherwise "free". The purchased products property is sent only when
   * the list is not empty.
   */
  private void reportUserAnalytics() {
    String userStatus = "free";
    Boolean purchased = CommonData.getInstance(getActivity()).hasAnyEntitlement();

    if (purchased) {
      userStatus = "purchased";
    } else if (AppPreferences.isPurchaseAttempted()) {
      userStatus = "purchase_attempted";
    }
    Map<String, String> params = new HashMap<>();
    params.put("userType", userStatus);
    JSONObject jsonObject = AnalyticsPayload.fromMap(params);
    AnalyticsManager.getInstance(getActivity()).identifyUser(context, AppPreferences.getUserId(), jsonObject);
    JSONArray purchasedProductsJsonArray = getPurchasedProducts();
    if (purchasedProductsJsonArray.length() > 0) {
      AnalyticsManager.setUserProperty("purchasedProducts",purchasedProductsJsonArray);
    }
  }

  /**
   * Returns an empty JSON array, never null, unless the repository and title are present and the
   * product is purchased.
   */
  private JSONArray getPurchasedProducts() {
    List<String> purchasedProducts = new ArrayList<>();
    TopicRepository titleManager = host.getRepository();
    String productId = AppPreferences.getProductId();
    JSONArray purchasedProductsJSONArray = new JSONArray();

    if (titleManager != null && BaseActivity.title != null &&
        titleManager.isProductPurchased(productId)) {
      purchasedProducts = titleManager.getPurchasedProducts(productId);
    }
    if (purchasedProducts.size() > 0) {
      purchasedProductsJSONArray = new JSONArray(purchasedProducts);
    }
    return purchasedProductsJSONArray;
  }

  /**
   * Request codes 5 and 2 are handled by two independent branches. A result with null data is
   * ignored.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.i(logTag, "onActivityResult");
    super.onActivityResult(requestCode, resultCode, data);
    int indexNum = -1;
    if (requestCode == 5 && data != null) {
      String selectedIndexName = data.getStringExtra("selected_index");
      // Finds the position of the list whose display name equals the returned name. For example,
      // names [A, B, C] with "B" give 1. With no match the loop runs to the end and gives the last
      // position (2 here), and an empty list leaves -1, which openSplitscreen treats as no
      // selection.
      for (HierarchicalList list : hierarchicalList) {
        ++indexNum;
        if (selectedIndexName.equals(list.getDisplayName())) {
          break;
        }
      }
      AppPreferences.setSelectedIndexPosition(indexNum);
      openSplitscreen(false, false);
    }
    // Taken when the purchase screen asks to view sample topics. The lists are reloaded, toc.json
    // is selected and the split screen opens in sample mode.
    if (requestCode == 2 && data != null &&
        data.getBooleanExtra("view_sample_topics", false)) {
      TopicRepository titleManager = host.getRepository();
      Log.i(logTag, "onActivityResult titleManager :: " + titleManager);
      String productId = AppPreferences.getProductId();
      String productName = getResources().getString(R.string.product_key_name);
      if (titleManager != null) {
        Boolean purchased = CommonData.getInstance(getActivity()).hasAnyEntitlement();
        String bookId = null;
        if (purchased) {
          bookId = productName + "." + AppPreferences.getCurrentEdition();
        } else {
          bookId = productName + "." + BaseActivity.title.getSample();
        }
        hierarchicalList = titleManager.getHierarchicalLists(productId, bookId, purchased);
      }
      // Same counting as the index button, but it matches "toc.json". With no match, the stored
      // position is not changed.
      int mainIndexIndex = -1;
      for (HierarchicalList list : hierarchicalList) {
        ++mainIndexIndex;
        if (list.getFileName() != null
            && list.getFileName().equalsIgnoreCase("toc.json")) {
          AppPreferences.setSelectedIndexPosition(mainIndexIndex);
          break;
        }
      }
      openSplitscreen(true, false);
    }
  }

  /**
   * Reloads the lists only when content is on the device and a repository is available. The
   * adapter is rebuilt from hierarchicalList whenever that list is non-empty, even if the list
   * came from an earlier load, and the loaded flag is then set.
   */
  public void loadIndices() {
    Log.i(logTag, "loadIndices");
    if (DeviceUtils.isContentAvailable(context)) {
      indexLoadingText.setVisibility(View.VISIBLE);
      TopicRepository titleManager = host.getRepository();
      Log.i(logTag, "loadIndices titleManager :: " + titleManager);
      String productId = AppPreferences.getProductId();
      String productName = getResources().getString(R.string.product_key_name);

      if (titleManager != null) {
        Boolean purchased = CommonData.getInstance(getActivity()).hasAnyEntitlement();
        String bookId = null;
        if (purchased) bookId = productName + "." + AppPreferences.getCurrentEdition();
        else bookId = productName + "." + BaseActivity.title.getSample();

        hierarchicalList = titleManager.getHierarchicalLists(productId, bookId, purchased);
        // The old adapter is notified before it is replaced by the new one below.
        if (indexSelectionAdapter != null && !hierarchicalList.isEmpty()) {
          indexSelectionAdapter.notifyDataSetChanged();
        }

      }
    }

    // A null or empty list leaves the current adapter and the loaded flag unchanged.
    if (hierarchicalList != null && !hierarchicalList.isEmpty()) {
      indexSelectionAdapter =
          new IndexAdapter(
              getActivity().getApplicationContext(),
              (ArrayList) hierarchicalList,
              new IndexAdapter.OnIndexClickListener() {
                @Override
                public void onIndexClick(HierarchicalList index) {
                  // A tapped index opens directly in the split screen with request code 7. When
                  // there is no content, the dialog text depends on the network: online means the
                  // content is missing, and offline asks the user to connect.
                  boolean isDownloadInProgress = DeviceUtils.isDownloadInProgress();
                  ConnectivityUtils connectivityUtils =
                      new ConnectivityUtils(getActivity().getApplicationContext());
                  boolean isOnline = connectivityUtils.isOnline();
                  TopicRepository titleManager = host.getRepository();
                  Log.i(
                      logTag,
                      "titleManager in IndexSelectionAdapter inner class :: " + titleManager);

                  if (isDownloadInProgress) {
                    Toast.makeText(
                            getActivity(),
                            getActivity()
                                .getResources()
                                .getString(R.string.msg_download_progress),
                            Toast.LENGTH_LONG)
                        .show();
                  }
                  else if (DeviceUtils.isContentAvailable(getActivity().getApplicationContext())) {
                    Log.i(logTag, "hierarchicalList :: " + index);
                    Intent intent = new Intent(getActivity(), SplitscreenActivity.class);
                    intent.putExtra("VIEW_SAMPLE_TOPICS", false);
                    intent.putExtra("SHOW_SEARCH", false);
                    intent.putExtra("HIERARCHICAL_LIST", index);
                    getActivity().startActivityForResult(intent, 7);
                  } else {
                    String message = getResources().getString(R.string.message_connect_internet);
                    String title = getResources().getString(R.string.dialog_title_no_internet);
                    if (isOnline) {
                      message =
                          getResources().getString(R.string.content_not_available_msg);
                      title =
                          getResources().getString(R.string.longName);
                    }
                    DialogHelper.showMessage(getActivity(), title, message);
                  }
                }
              });
      indexList.setAdapter(indexSelectionAdapter);
      AppPreferences.setIndicesLoaded(true);
    }
  }
}
