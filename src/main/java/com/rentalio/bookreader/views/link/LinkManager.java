/*
 * Turns a tap on a book link into the matching viewer, such as an audio popup, video player, image
 * dialog, web view, floating HTML window, SCORM player, document app or fill-in-the-blank editor.
 * handleClickByType is the entry point; it checks shared reader state in the GlobalDataManager
 * singleton and then calls one private process or open method per link type. A global "any popup
 * visible" flag keeps two resources from opening at once: branches set it before opening, and
 * failure paths, dismiss listeners and close buttons clear it again. Opened resources are also
 * added to the visible page's list of opened resources through setPageTrackingResource.
 */
package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.bookreader.R;
import com.rentalio.bookreader.encryption.ConversionUtils;
import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.bookreader.interfaces.IResourceClick;
import com.rentalio.bookreader.listener.PopUpVisibilityListener;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.floatinghtmlview.FloatingHTMLViewService;
import com.rentalio.kitaboocloud.views.QuickAction;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.URLConstant;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.epubreader.ICallBacks.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchClientSecureUrlResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Besides dispatching clicks, the class is the dismiss listener for its dialogs, the OK callback
 * for its alerts and the listener for multi-link choices, which come back through onLinkClick.
 * Several paths cast mContext to Activity, so it must be built with an Activity.
 */
public class LinkManager implements DialogInterface.OnDismissListener, IResourceClick, PopUpVisibilityListener, OnDialogOkActionListner {

	// Holds the current context
	private Context mContext;
	/**
	 * Holds the fill-in-the-blank popup; processFIB replaces it on each call.
	 */
	private QuickAction mQuickActionPage;
	/**
	 * Shared by the comments, single-image and grouped-image viewers; each call replaces the
	 * previous dialog.
	 */
	private Dialog mDialog;
	private LinkAudioView mAudioManager;
	private LinkImageViewer mImageViewer;
	private LinkImageStackView mImageManager;
	/**
	 * Key searched for in a link's properties string by openInstruction.
	 */
	private final String INSTRUCTION = "instruction";

	/**
	 * Non-null only while an instruction popup exists; closePopUp sets it back to null so the next
	 * open builds a fresh one.
	 */
	private PopupWindow mInstructionPopup;
	private StandaloneInstruction mStandaloneInstruction;

	/**
	 * Multi-link chooser; this class is its listener, so a chosen entry comes back through
	 * onLinkClick.
	 */
	private MultiLinkPopup mPopup;

	/**
	 * Only stores the context; every viewer and dialog is built lazily when a link is clicked.
	 */
	public LinkManager(Context context) {
		mContext = context;
	}

	/**
	 * Audio player window; handleClickByType will not open new audio while this is showing, and it
	 * stays null in read-aloud or read-to-me modes.
	 */
	private PopupWindow mAudioPopup;

	/**
	 * Builds the address for an external link by appending an encrypted token under the "bat"
	 * query parameter. If encryption or encoding throws, the exception is only printed and the URL
	 * is returned ending in "?bat=" with no token.
	 */
	private String encryptExternalLinkUrl(LinkVO objVO) {
		String BookGUID = String.valueOf(GlobalDataManager.getInstance().getLocalBookData().getBookID());

		// Book ID, current time in milliseconds and a random number are joined with "|", so each
		// click produces a different plaintext, for example bookID|currentMillis|417.
		String time_stamp = System.currentTimeMillis() + "";

		String URL = objVO.getUrl() + "?bat=";

		// nextInt(1000) yields 0 to 999 inclusive.
		Random r = new Random();
		int rand_number = r.nextInt(1000);

		String final_string = BookGUID + "|" + time_stamp + "|" + rand_number;

		String encryptedString = null;
		String encoded_url = null;
		try {
			// The key is set before encrypting because encrypt_external_link is called right after
			// with no key of its own.
			ConversionUtils.setKey("ENCRYPTION_KEY_PLACEHOLDER");
			encryptedString = ConversionUtils.encrypt_external_link(final_string);

			// The encrypted text is URL-encoded so characters such as '+', '/' or '=' survive as a
			// query value.
			encoded_url = URLEncoder.encode(encryptedString);

			URL = URL.concat(encoded_url);
			// Addresses that contain ".pdf" or ".doc" anywhere, query included, are wrapped in the
			// online document viewer so they render inside a web view.
			if(URL.contains(".pdf") || URL.contains(".doc")) {
				URL = "http://docs.google.com/gview?embedded=true&url=" + URL;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return URL;
	}

	/**
	 * Entry point for every link tap. audioType 1 marks an automatic read-aloud trigger;
	 * onLinkClick passes 0 and a null linkView. Apart from external links, a type is only handled
	 * when no popup is visible, and each handled type sets the popup flag before opening its
	 * viewer.
	 */
	public void handleClickByType(LinkVO objVO, LinkView linkView, int audioType) {
		LinkVO.LinkType type = objVO.getType();
		GlobalDataManager.getInstance().getLocalBookData().setExternalMarkUpClicked(false);
		// Minimizes any floating HTML window unless this link is itself an HTML wrap that opens by
		// default, since that case goes to the same floating service.
		if (!(type == LinkVO.LinkType.HTML_WRAP && objVO.isOpenByDefault())) {
			FloatingHTMLViewService.forceMinimize(0);
		}
		// External links skip the popup guard and type dispatch and always open their encrypted
		// URL in the HTML player or floating view.
		if (objVO.isExternal()) {
			String path = encryptExternalLinkUrl(objVO);

			setPageTrackingResource(objVO);
			openLocalHTMLFile(path, objVO.getX(), objVO.getY(), objVO.isOpenByDefault(), objVO);
		} else {

			// Other popups are closed first, except for standalone instructions, which toggle
			// their own popup in openInstruction.
			if (type != LinkVO.LinkType.STANDALONE_INSTRUCTION) {
				GlobalDataManager.getInstance().getLocalBookData().closePopUp();
			}

			// Records the link's page as the temporary current page before any viewer opens.
			GlobalDataManager.getInstance().getLocalBookData().setTempCurrentPageID(objVO.getPageID());

			// stop inline video if playing
			if (InlineVideoHelper.getVideoInstance(mContext).getPlayerRef() != null && InlineVideoHelper.getVideoInstance(mContext).getPlayerRef().getPlayerHelper() != null) {
				// Playback is stopped only when both the player reference and its helper exist, so
				// nothing is dereferenced when no inline video was created.
				InlineVideoHelper.getVideoInstance(mContext).getPlayerRef().getPlayerHelper().stop();
			}

			// The toolbar is closed on a link tap unless the pen tool is active.
			if (GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.PEN_ENABLE) {
				GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
			}

			// Everything below runs only when nothing else is open. The click mode is stamped
			// online or offline from current connectivity before dispatch.
			if (!GlobalDataManager.getInstance().IsAnyPopupVisible()) {
				if (Utils.isOnline(mContext)) {
					objVO.setmResourceClickMode("online");
				} else {
					objVO.setmResourceClickMode("offline");
				}
				if (type == LinkVO.LinkType.COMMENTS) {
					if (!GlobalDataManager.getInstance().IsAnyPopupVisible()) {

						GlobalDataManager.getInstance().setAnyPopupVisible(true);

						setPageTrackingResource(objVO);
						processCommentsMarkUp(objVO);
					}
				} else if (type == LinkVO.LinkType.AUDIO) {
					if (objVO.getUrl() != null && !objVO.getUrl().isEmpty()) {

						GlobalDataManager.getInstance().getLocalBookData().setAudioIsPlaying(true);

						// Automatic read-aloud playback is consumed once: the autoPlay flag is
						// cleared before playing, so a second trigger does nothing until autoPlay
						// is set again. This path does not set the popup flag.
						if (audioType == 1 && (GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay() || GlobalDataManager.getInstance().getLocalBookData().isReadToMe())) {
							if (GlobalDataManager.getInstance().isAutoPlay()) {
								GlobalDataManager.getInstance().setAutoPlay(false);
								processAudio(objVO, linkView);
							}
						} else {
							// A manual audio tap is ignored while the audio popup is already
							// showing.
							if ((mAudioPopup == null || !mAudioPopup.isShowing()) && !GlobalDataManager.getInstance().IsAnyPopupVisible()) {

								GlobalDataManager.getInstance().setAnyPopupVisible(true);

								setPageTrackingResource(objVO);
								processAudio(objVO, linkView);
							}
						}
					} else {

						// An audio link with no URL shows an error alert whose OK callback is this
						// class.
						DialogUtils.showOKAlert(linkView, 0, mContext, mContext.getResources().getString(R.string.alert_error), mContext.getResources().getString(R.string.alert_tor_no_resources_found), LinkManager.this);

					}
				} else if (type == LinkVO.LinkType.VIDEO) {
					if (objVO.getUrl() != null && !objVO.getUrl().isEmpty()) {
						if (!GlobalDataManager.getInstance().IsAnyPopupVisible()) {

							GlobalDataManager.getInstance().setAnyPopupVisible(true);

							setPageTrackingResource(objVO);
							processVideo(objVO, linkView);
						}
					} else {

						DialogUtils.showOKAlert(linkView, 0, mContext, mContext.getResources().getString(R.string.alert_error), mContext.getResources().getString(R.string.alert_tor_no_resources_found), LinkManager.this);

					}
				} else if (type == LinkVO.LinkType.WEB_ADDRESSES) {

					if (!GlobalDataManager.getInstance().IsAnyPopupVisible()) {

						// Marks an external markup click before opening the web address in the web
						// view.
						GlobalDataManager.getInstance().getLocalBookData().setExternalMarkUpClicked(true);
						GlobalDataManager.getInstance().setAnyPopupVisible(true);

						setPageTrackingResource(objVO);
						processWebAddress(objVO);
					}
				} else if (type == LinkVO.LinkType.IMAGE) {
					if (objVO.getUrl() != null && !objVO.getUrl().isEmpty()) {
						if (!GlobalDataManager.getInstance().IsAnyPopupVisible()) {
							GlobalDataManager.getInstance().setAnyPopupVisible(true);

							setPageTrackingResource(objVO);
							// Grouped images open in the stack viewer; single images need the file
							// to exist in the book folder.
							if (objVO.isGrouped()) {
								processGroupImage(objVO);
							} else {
								processImage(objVO, linkView);
							}
						}
					} else {
						DialogUtils.showOKAlert(linkView, 0, mContext, mContext.getResources().getString(R.string.alert_error), mContext.getResources().getString(R.string.alert_tor_no_resources_found), LinkManager.this);
					}
				} else if (type == LinkVO.LinkType.TOC) {

					// TOC links navigate directly and never touch the popup flag.
					processJumpToPage(objVO);
				} else if (type == LinkVO.LinkType.DOCUMENTS) {
					if (objVO.isExternal()) {
						if (!GlobalDataManager.getInstance().IsAnyPopupVisible()) {

							GlobalDataManager.getInstance().setAnyPopupVisible(true);

							setPageTrackingResource(objVO);
							String path = encryptExternalLinkUrl(objVO);

							openDocument(path);
						}
					} else {
						if (!GlobalDataManager.getInstance().IsAnyPopupVisible()) {

							GlobalDataManager.getInstance().setAnyPopupVisible(true);

							setPageTrackingResource(objVO);
							String path = "file://" + Utils.getBookFolderPathCompat("" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),
									GlobalDataManager.getInstance().getLocalBookData().getBookISBN()) + File.separator + objVO.getUrl();
							openDocument(path);
						}
					}

				} else if (type == LinkVO.LinkType.ACTIVITY_INJECTION) {

					// Already submitted fill-in-the-blank links ignore taps; otherwise the editor
					// opens in edit mode.
					if (!objVO.IsSubmitted()) {
						processFIB(objVO, linkView, true);
					}
				} else if (type == LinkVO.LinkType.SLIDESHOW) {
					if (!GlobalDataManager.getInstance().IsAnyPopupVisible()) {

						GlobalDataManager.getInstance().setAnyPopupVisible(true);

						setPageTrackingResource(objVO);
						processSlideShow(objVO);
					}
				} else if (type == LinkVO.LinkType.YOUTUBESTREAMING) {
					if (!GlobalDataManager.getInstance().IsAnyPopupVisible()) {

						GlobalDataManager.getInstance().setAnyPopupVisible(true);

						setPageTrackingResource(objVO);
						processYouTubeVideo(objVO);
					}
				} else if (type == LinkVO.LinkType.KALTURASTREAMING) {
					if (!GlobalDataManager.getInstance().IsAnyPopupVisible()) {

						GlobalDataManager.getInstance().setAnyPopupVisible(true);

						setPageTrackingResource(objVO);
						processKalturaVideo(objVO, linkView);
					}
				} else if (type == LinkVO.LinkType.SURVEY) {
					if (!GlobalDataManager.getInstance().IsAnyPopupVisible()) {

						GlobalDataManager.getInstance().setAnyPopupVisible(true);

						setPageTrackingResource(objVO);
						processWebAddress(objVO);
					}
				} else if (type == LinkVO.LinkType.MULTIPLE_LINK) {

					// Multi-link and jump-to-book links do not set the popup flag.
					createMultiLinkPopUP(objVO, linkView);

				} else if (type == LinkVO.LinkType.JUMP_TO_BOOK) {

					jumpToBook(objVO, linkView);
				} else if (type == LinkVO.LinkType.STANDALONE_INSTRUCTION) {

					openInstruction(objVO, linkView);

				} else if (type == LinkVO.LinkType.VIMEO_VIDEO) {

					if (objVO.getUrl() != null && !objVO.getUrl().isEmpty()) {
						// Vimeo links set the popup flag without a second check, relying on the
						// guard at the top of the dispatch.
						GlobalDataManager.getInstance().setAnyPopupVisible(true);

						setPageTrackingResource(objVO);
						processVideo(objVO, linkView);
					} else {
						DialogUtils.showOKAlert(linkView, 0, mContext, mContext.getResources().getString(R.string.alert_error), mContext.getResources().getString(R.string.alert_tor_no_resources_found), LinkManager.this);
					}

				} else if (type == LinkVO.LinkType.HTML_WRAP || type == LinkVO.LinkType.KITABOO_WIDGET) {
					// HTML wraps and widgets also need the separate "any link clicked" flag to be
					// clear. An imsmanifest.xml in the folder that holds the link's file marks a
					// SCORM package; otherwise the file opens as local HTML.
					if (!GlobalDataManager.getInstance().IsAnyPopupVisible() && !GlobalDataManager.getInstance().IsAnyLinkClicked()) {
						String scormPath = Utils.getBookFolderPathCompat("" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),
								GlobalDataManager.getInstance().getLocalBookData().getBookISBN()) + File.separator + objVO.getUrl();

						// For example, a URL of pkg/index.html resolves to <bookFolder>/pkg, and
						// the manifest is looked for at <bookFolder>/pkg/imsmanifest.xml.
						String scormPathWithImsmanifest = new File(scormPath).getParent();
						File destinationFolder = new File(scormPathWithImsmanifest);
						File scormFileWithImsmanifest = new File(scormPathWithImsmanifest + "/imsmanifest.xml");

						if (scormFileWithImsmanifest.getAbsoluteFile().exists()) {

							// Both flags are set before parsing, so taps during parsing are
							// ignored.
							GlobalDataManager.getInstance().setAnyLinkClicked(true);
							GlobalDataManager.getInstance().setAnyPopupVisible(true);

							@SuppressWarnings("unused")
							DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

							DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

							// keep external entities out of the manifest parsing
							try {
								// External general and parameter entities are turned off, and
								// entity expansion is disabled below, so the manifest cannot pull
								// in outside content.
								dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
								dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							}
							dbFactory.setExpandEntityReferences(false);

							DocumentBuilder dBuilder = null;
							if (scormFileWithImsmanifest.getAbsoluteFile().exists()) {

								try {
									dBuilder = dbFactory.newDocumentBuilder();
								} catch (ParserConfigurationException e) {
									e.printStackTrace();
								}
								Document doc = null;
								try {
									doc = dBuilder.parse(scormFileWithImsmanifest);
								} catch (SAXException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								XPath xpath = XPathFactory.newInstance().newXPath();
								XPathExpression expr = null;
								try {
									// Selects every resource element that has an href under
									// manifest/resources.
									expr = xpath.compile("//manifest/resources/resource[@href]");
								} catch (XPathExpressionException e) {
									e.printStackTrace();
								}
								NodeList nl = null;

								try {
									nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
								} catch (XPathExpressionException e) {
									e.printStackTrace();
								}

								String indexFileString = null;

								// The loop overwrites the value each time, so it ends with the
								// href of the last matching resource; nl stays null if evaluation
								// failed.
								for (int i = 0; nl != null && i < nl.getLength(); i++) {
									indexFileString = nl.item(i).getAttributes().getNamedItem("href").getNodeValue();
								}

								// Without an href there is nothing to launch, so both flags are
								// cleared before returning; otherwise later taps would stay
								// blocked.
								if (indexFileString == null) {
									GlobalDataManager.getInstance().setAnyLinkClicked(false);
									GlobalDataManager.getInstance().setAnyPopupVisible(false);
									return;
								}

								File indexFile = new File(indexFileString);
								if (!scormFileWithImsmanifest.getPath().contains("kitabooscormplayer.html")) {

									// The bundled player page is copied into the package folder
									// before the SCORM activity starts.
									copyAssets(destinationFolder);

									Intent intent = new Intent(mContext, ScormActivity.class);
									intent.putExtra("destinationFolder", destinationFolder);
									intent.putExtra("indexFile", indexFile);
									intent.putExtra("scormID", objVO.getLinkID());
									intent.putExtra("isSynced", objVO.getSyncStatus());

									intent.putExtra("bookID", GlobalDataManager.getInstance().getLocalBookData().getBookID());

									// The first class on the book is used when present; otherwise
									// "0" is sent as the class ID.
									if (GlobalDataManager.getInstance().getLocalBookData().getClassList().size() > 0 && GlobalDataManager.getInstance().getLocalBookData().getClassList().get(0) != null) {
										intent.putExtra("classID", GlobalDataManager.getInstance().getLocalBookData().getClassList().get(0).getID());
									} else
										intent.putExtra("classID", "0");

									mContext.startActivity(intent);
								}
							}
						} else if (!GlobalDataManager.getInstance().IsAnyPopupVisible()) {
							// Non-SCORM wraps open through openLocalHTMLFile, which decides
							// between the floating service and the web view player.
							GlobalDataManager.getInstance().setAnyPopupVisible(true);

							setPageTrackingResource(objVO);

							String path = "file://" + Utils.getBookFolderPathCompat("" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),
											GlobalDataManager.getInstance().getLocalBookData().getBookISBN()) + File.separator + objVO.getUrl();
							openLocalHTMLFile(path, objVO.getX(), objVO.getY(), objVO.isOpenByDefault(), objVO);

						}
					}
				} else if (type == LinkVO.LinkType.MPO_PLAYER) {
					// MPO player links are handed to the global manager with no popup bookkeeping
					// here.
					GlobalDataManager.getInstance().callMPOPlayer(objVO, linkView);
				} else if (type == LinkVO.LinkType.GLOSSARY) {
					setPageTrackingResource(objVO);
					// The glossary popup is anchored on the tapped view or, when the click came
					// without one, on the activity's decor view.
					GlossaryViewPopUpWindow.newInstance(mContext, objVO).showAtLocation(linkView != null ? linkView : ((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
			}
		}
	}

	/**
	 * Copies the bundled kitabooscormplayer.html from the app assets' root into destinationFolder.
	 * The loop stops after the first matching name, and the output stream is only opened when the
	 * folder already exists.
	 */
	private void copyAssets(File destinationFolder) {
		AssetManager assetManager = mContext.getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		for (String filename : files) {
			if (filename.equals("kitabooscormplayer.html")) {
				InputStream in = null;
				OutputStream out = null;

				try {
					if (destinationFolder.exists()) {
						File destinationFile = new File(destinationFolder, filename);
						if (!destinationFile.exists()) {
							destinationFile.createNewFile();
						}
						out = new FileOutputStream(destinationFile);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				try {

					in = assetManager.open("kitabooscormplayer.html");
					copyFile(in, out);
					in.close();
					out.flush();
					out.close();
				} catch (IOException e) {
					Log.e("tag", "Failed to copy asset file: " + filename, e);
				}

				break;
			}
		}
	}

	/**
	 * Streams in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
	 * closes both.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * The error alerts pass this class as their OK callback; pressing OK does nothing beyond
	 * closing the alert.
	 */
	@Override
	public void onOKClick(View v) {

	}

	/**
	 * Appends the signed-in user's session details to the link URL as shared parameters and opens
	 * the result in the HTML player. Token, e-mail and names go through Utils.escapeString; user
	 * ID, role name and profile picture are appended as they are.
	 */
	private void jumpToBook(LinkVO objVO, LinkView linkView) {
		String url = objVO.getUrl();
		url += URLConstant.SHARED_TOKEN + Utils.escapeString(UserController.getInstance(mContext).getUserVO().getToken()) + URLConstant.SHARED_USER_ID
				+ UserController.getInstance(mContext).getUserVO().getUserID() + URLConstant.SHARED_USER_NAME + Utils.escapeString(UserController.getInstance(mContext).getUserVO().getEMail())
				+ URLConstant.SHARED_FIRST_NAME + Utils.escapeString(UserController.getInstance(mContext).getUserVO().getFirstName()) + URLConstant.SHARED_LAST_NAME
				+ Utils.escapeString(UserController.getInstance(mContext).getUserVO().getLastName()) + URLConstant.SHARED_ROLE_NAME + UserController.getInstance(mContext).getUserVO()
				.getRoleName() + URLConstant.SHARED_PROFILE_PIC + UserController.getInstance(mContext).getUserVO().getProfilePic();
		openLocalHTMLFile(url, objVO.getX(), objVO.getY(), objVO.isOpenByDefault(), objVO);
	}

	/**
	 * method to open the path in an external browser
	 *
	 * @param path
	 */
	@SuppressWarnings("unused")
	private void openinBrowser(String path) {
		// Sends a view intent for the parsed URI; this throws if no app can handle it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
		mContext.startActivity(browserIntent);
	}

	/**
	 * method to open kaltura video
	 *
	 * @param objVO
	 */
	private void processKalturaVideo(LinkVO objVO, LinkView linkView) {

		// Blank URLs are ignored. The URL is passed trimmed, marked online and tagged with the
		// link type name as the stream type.
		if (!TextUtils.isEmpty(objVO.getUrl())) {
			Intent intent = new Intent(mContext, LinkVideoPlayer.class);
			final Bundle b = new Bundle();
			b.putBoolean("isOriantationLocked", false);
			b.putString("videopath", objVO.getUrl().trim());
			b.putBoolean("isOnline", true);
			b.putString("streamType", objVO.getType().toString());

			// Unlike processVideo, this path sends an empty class ID when the book has no classes.
			if (GlobalDataManager.getInstance().getLocalBookData().getClassList().size() > 0) {
				b.putString("classID", GlobalDataManager.getInstance().getLocalBookData().getClassList().get(0).getID());
			} else
				b.putString("classID", "");

			intent.putExtras(b);
			mContext.startActivity(intent);
		}
	}

	/**
	 * dismiss instruction popup
	 */

	@Override
	public void closePopUp() {
		// Dismisses only a showing popup, and nulls it so openInstruction's toggle check builds a
		// new one next time.
		if (mInstructionPopup != null && mInstructionPopup.isShowing()) {
			mInstructionPopup.dismiss();
			mInstructionPopup = null;
		}
	}

	/**
	 * method to open youtube video
	 *
	 * @param objVO
	 */
	private void processYouTubeVideo(LinkVO objVO) {

		String vidID = "";
		// A blank URL falls back to a fixed video ID; otherwise the trimmed URL is used as the
		// video or playlist ID.
		if (TextUtils.isEmpty(objVO.getUrl().trim())) {
			vidID = "avP5d16wEp0";
		} else {
			vidID = objVO.getUrl().trim();
		}

		boolean lightboxMode = true;

		Intent intent;

		// Playlist links start at index 0 and time 0; single videos start at time 0. Autoplay
		// comes from the link, and lightbox mode is always on.
		if (objVO.IsPlayListEnabled()) {
			intent = YouTubeStandalonePlayer.createPlaylistIntent((Activity) mContext, mContext.getResources().getString(R.string.youtubeDeveloperKey), vidID, 0, 0,
					objVO.IsAutoplayEnabled(), lightboxMode);

		} else {
			intent = YouTubeStandalonePlayer.createVideoIntent((Activity) mContext, mContext.getResources().getString(R.string.youtubeDeveloperKey), vidID, 0,
					objVO.IsAutoplayEnabled(), lightboxMode);
		}
		if (intent != null) {
			// On success the popup flag stays set and the result comes back with request code 1.
			if (Utils.canResolveIntent(intent, mContext)) {
				((Activity) mContext).startActivityForResult(intent, 1);
			} else {
				// Could not resolve the intent - must need to install or update the YouTube API service.
				YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog((Activity) mContext, 2).show();
				// When no app can handle the player intent, the service-missing dialog is shown
				// and the popup flag is cleared so other links work again.
				GlobalDataManager.getInstance().setAnyPopupVisible(false);
			}
		}
	}

	/**
	 * method to open slideshow activity
	 */

	private void processSlideShow(LinkVO objVO) {
		// The link URL is a ';'-separated image list; for example "a.png;b.png" becomes the array
		// ["a.png", "b.png"].
		Intent intent = new Intent(mContext, LinkSlideShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArray("imagelist", objVO.getUrl().split("\\;"));
		bundle.putString("imagecaption", objVO.getImageCaption());
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * method to open open in HTML Player
	 */

	private void openLocalHTMLFile(String path, float x, float y, boolean isDefaultOpen, LinkVO objVo) {

		// Puts the path and the link's X/Y position into one bundle used by both the floating
		// service and the web view player.
		Bundle b = new Bundle();
		b.putBoolean("isOriantationLocked", false);
		b.putString("path", path);
		b.putFloat("Xval", x);
		b.putFloat("Yval", y);

		// Default-open links go to the floating HTML service, which on API 23 and above needs
		// overlay permission. Opening this way clears the popup flag, because the floating window
		// is not counted as a popup.
		if (isDefaultOpen) {
			if ((Build.VERSION.SDK_INT >= 23) && !Settings.canDrawOverlays(mContext) /* Manifest.permission.SYSTEM_ALERT_WINDOW */) {

				Activity thisAct;

				// The context must be one of the two reader activities, or the cast fails.
				if (mContext instanceof KitabooEnterpriseReader) {
					thisAct = (KitabooEnterpriseReader) mContext;
				} else
					thisAct = (KitabooMobilePlayer) mContext;

				// The link is saved globally before asking for overlay permission, and the request
				// uses code 6, so the reader activity can reopen it once permission is granted.
				GlobalDataManager.getInstance().setLastClickedLinkVo(objVo);

				String packageName = mContext.getPackageName();
				Intent per_intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
				thisAct.startActivityForResult(per_intent, 6);

				GlobalDataManager.getInstance().setAnyPopupVisible(false);
			} else {
				GlobalDataManager.getInstance().setAnyPopupVisible(false);
				Intent intent = new Intent(mContext, FloatingHTMLViewService.class);
				intent.putExtras(b);
				mContext.startService(intent);
			}

		} else {
			// Other links open full screen in the web view player, and the popup flag stays set
			// until that screen clears it.
			Intent intent = new Intent(mContext, LinkWebViewPlayer.class);
			intent.putExtras(b);
			mContext.startActivity(intent);
		}
	}

	@SuppressWarnings("unused")
	private void showDialogToDownloadBrowser(final Context context, final String packageName) {
		// Asks the user to install a package; OK opens its store page through a market URI and
		// falls back to the web store address when no app handles that URI.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.download_browser_dialog_message).setTitle(R.string.download_browser_dialog_title);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException anfe) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
				}
			}
		});
		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Method Helper method to check for browser to launch weblinks properly
	 *
	 * @param context
	 *            - Current activity context
	 * @return boolean
	 */

	private boolean IsPackageAvaileble(Context context, String packageName) {
		// Scans installed applications and returns true at the first package whose name matches
		// ignoring case, or false when none matches.
		boolean flag = false;
		List<ApplicationInfo> packages;
		PackageManager pm;

		pm = context.getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		for (int i = 0; i < packages.size(); i++) {

			if (packages.get(i).packageName.equalsIgnoreCase(packageName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Method to open Document externally
	 */
	public void openDocument(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.parse(path).toString());
		final String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

		if (!extension.equalsIgnoreCase("") && mimetype != null) {
			intent.setDataAndType(Uri.parse(path), mimetype);
		} else {
			intent.setDataAndType(Uri.parse(path), "text/*");
		}

		PackageManager packageManager = mContext.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

		// When no installed app can view the type, a toast is shown and the popup flag is cleared,
		// since no viewer will open.
		if (list.size() == 0) {
			DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.no_application_available), Toast.LENGTH_LONG, Gravity.CENTER);
			GlobalDataManager.getInstance().setAnyPopupVisible(false);
		} else {
			// Allow file:// uris to be passed to the viewer app
			if (Build.VERSION.SDK_INT >= 24) {
				try {
					// Calls the hidden StrictMode method by reflection; if it is missing or fails,
					// the error is only printed and the launch still goes ahead.
					Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
					m.invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			((Activity) mContext).startActivityForResult(intent, 1003);

		}
	}

	/**
	 * Method to display comments mark up
	 *
	 */
	private void processCommentsMarkUp(LinkVO objVO) {

		// Sizes the comment dialog from the pages container; for a 1000 x 800 container it is 500
		// wide and 320 high (800 / 2.5).
		WindowManager manager = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
		manager.getDefaultDisplay();
		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = GlobalDataManager.getInstance().getPagesContainerWidth() / 2;
		params.height = (int) (GlobalDataManager.getInstance().getPagesContainerHeight() / 2.5);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.getWindow().setAttributes(params);
		mDialog.setContentView(R.layout.commentsmarkup);
		String s = objVO.getUrl();
		// Having Author Name as well as comments
		LinearLayout comm = (LinearLayout) mDialog.findViewById(R.id.commentsLayout);
		// A URL with no '/' is also shown in the author field; the description field always gets
		// the full URL text.
		if (!s.contains("/")) {

			TextView comm_author_name = (TextView) comm.findViewById(R.id.comments);
			comm_author_name.setText(objVO.getUrl());
			comm_author_name.setTextColor(Color.BLACK);
		}

		TextView comm_description = (TextView) comm.findViewById(R.id.commentsdescription);
		comm_description.setText(s);

		Button closebtn = (Button) mDialog.findViewById(R.id.closebutton);
		mDialog.show();
		// The dismiss listener is this class, so dismissing by any route, including the close
		// button below, clears the popup flag in onDismiss.
		mDialog.setOnDismissListener(this);
		closebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				GlobalDataManager.getInstance().setAnyPopupVisible(false);
			}
		});

	}

	/**
	 * Method to process Jump to page link
	 */

	private void processJumpToPage(LinkVO objVO) {
		// For this link type the URL holds the target page's display number, not a web address.
		String displayNum = objVO.getUrl();

		// Auto fling is turned off before jumping to the display number.
		GlobalDataManager.getInstance().setAutoFling(false);

		GlobalDataManager.getInstance().getLocalBookData().setCurrentPageByDisplayNum(displayNum, true);
	}

	/**
	 * Method to process Image mark up
	 */

	private void processImage(LinkVO objVO, LinkView view) {

		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		// The image path is the book folder plus the link URL, and it is only shown when that file
		// exists.
		String data = Utils.getBookFolderPathCompat("" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),
				GlobalDataManager.getInstance().getLocalBookData().getBookISBN()) + File.separator + objVO.getUrl();

		File f = new File(data);
		if (f.exists()) {
			mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -1);
			mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The viewer builds its own view from imagelayout with the caption and receives the
			// dialog so it can dismiss it.
			mImageViewer = new LinkImageViewer(mContext, data, R.layout.imagelayout, mDialog, objVO.getImageCaption());

			mDialog.setContentView(mImageViewer.getView());

			// The attributes are applied after show() so the dialog fills the screen.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(mDialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			mDialog.show();
			mDialog.getWindow().setAttributes(lp);
			mDialog.setOnDismissListener(this);
		} else {

			// A missing image file clears the popup flag and shows the "no resources" alert.
			GlobalDataManager.getInstance().setAnyPopupVisible(false);

			DialogUtils.showOKAlert(view, 0, mContext, mContext.getResources().getString(R.string.alert_error), mContext.getResources().getString(R.string.alert_tor_no_resources_found), LinkManager.this);

		}

	}

	/**
	 * Method to process Group Image mark up
	 */

	private void processGroupImage(LinkVO objVO) {
		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -16777216);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mImageManager = new LinkImageStackView(mContext);
		mImageManager.setObjVo(objVO);
		// The stack view is only built on API 11 or later; below that getMyStackView is used
		// without buildView having run.
		if (Build.VERSION.SDK_INT >= 11) {
			mImageManager.buildView(R.layout.imagestackxml, mDialog);
		}

		mDialog.setContentView(mImageManager.getMyStackView());
		mDialog.setOnDismissListener(this);
		mDialog.show();
	}

	/**
	 * Method to open Web link in HTML player
	 */

	private void processWebAddress(LinkVO objVO) {
		// Survey links first fetch a secure URL for the entry from the service and then open it in
		// the web view. Every failure, whether offline, an unsuccessful response, an exception or
		// a service error, clears the popup flag and shows a toast.
		if (objVO.getType() == LinkVO.LinkType.SURVEY) {

			if (Utils.isOnline(mContext)) {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("entryID", objVO.getUrl()));
				params.add(new BasicNameValuePair("type","3"));
				params.add(new BasicNameValuePair("bookID", "" + GlobalDataManager.getInstance().getLocalBookData().getBookID()));
				if (GlobalDataManager.getInstance().getLocalBookData().getClassList().size() > 0) {
					// Uses the first class's ID, or "0" when the book has no classes.
					params.add(new BasicNameValuePair("classID", GlobalDataManager.getInstance().getLocalBookData().getClassList().get(0).getID()));
				} else
					params.add(new BasicNameValuePair("classID", "0"));
				KitabooServiceAPI.getObject().getServiceAdapter().getSecureUrl(UserController.getInstance(mContext).getUserVO().getToken(), params,
						new IServiceResponseListener() {

							@Override
							public void requestCompleted(IServiceResponse response) {
								try {
									FetchClientSecureUrlResponse responseObj = (FetchClientSecureUrlResponse) response;
									if (responseObj.isSuccess()) {

										Intent intent = new Intent(mContext, LinkWebViewPlayer.class);
										Bundle b = new Bundle();
										b.putBoolean("isOriantationLocked", false);
										// The returned URL is unescaped before it is handed to the
										// web view.
										b.putString("path", Utils.unescapeString(responseObj.getURL()));
										b.putString("streamType", "");
										intent.putExtras(b);

										mContext.startActivity(intent);
									} else {
										GlobalDataManager.getInstance().setAnyPopupVisible(false);
										DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.alert_webView_loading_error), Toast.LENGTH_LONG, Gravity.CENTER);
									}
								} catch (Exception e) {
									GlobalDataManager.getInstance().setAnyPopupVisible(false);
									DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.alert_webView_loading_error), Toast.LENGTH_LONG, Gravity.CENTER);
								}
							}

							@Override
							public void requestErrorOccured(ServiceException response) {
								GlobalDataManager.getInstance().setAnyPopupVisible(false);
								DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.alert_webView_loading_error), Toast.LENGTH_LONG, Gravity.CENTER);
							}
						});
			} else {
				GlobalDataManager.getInstance().setAnyPopupVisible(false);
				DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG, Gravity.CENTER);
			}
		} else {

			Intent intent = new Intent(mContext, LinkWebViewPlayer.class);
			Bundle b = new Bundle();
			b.putBoolean("isOriantationLocked", false);
			b.putString("path", objVO.getUrl());
			// Other web links pass the secure URL type as the stream type, or an empty string when
			// it is unset.
			if (objVO.getSecureUrlType() != null) {
				b.putString("streamType", objVO.getSecureUrlType().toString());
			} else {
				b.putString("streamType", "");
			}

			intent.putExtras(b);

			mContext.startActivity(intent);
		}
	}

	/**
	 * Method to process Video mark up.
	 */

	private void processVideo(LinkVO objLink, LinkView linkView) {

		// Kaltura and Vimeo links go to the video player for a result with request code 1004;
		// every other video must be a file in the book folder.
		if (objLink.getType() == LinkVO.LinkType.KALTURASTREAMING || objLink.getType() == LinkVO.LinkType.VIMEO_VIDEO) {

			Intent intent = new Intent(mContext, LinkVideoPlayer.class);

			final Bundle b = new Bundle();

			String data = null;

			b.putBoolean("isInline", objLink.isInline());

			if (objLink.getType() == LinkVO.LinkType.VIMEO_VIDEO) {
				if (!TextUtils.isEmpty(objLink.getUrl())) {
					// Vimeo keeps only the last path segment with a leading slash; for example a
					// URL ending in /video/123 gives "/123". A blank Vimeo URL leaves the path
					// null.
					Uri uri = new Uri.Builder().path(objLink.getUrl()).build();

					data = "/" + uri.getLastPathSegment();

					b.putBoolean("isOnline", true);
					b.putString("streamType", objLink.getType().toString());
				}
			} else {
				data = Utils.getBookFolderPathCompat("" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),
						GlobalDataManager.getInstance().getLocalBookData().getBookISBN()) + File.separator + objLink.getUrl();
			}
			String cID = null;

			if (GlobalDataManager.getInstance().getLocalBookData().getClassList().size() > 0)
				cID = GlobalDataManager.getInstance().getLocalBookData().getClassList().get(0).getID();
			// An empty or missing class ID is sent as "0".
			if (cID != null && !cID.isEmpty())
				b.putString("classID", cID);
			else
				b.putString("classID", "0");

			b.putBoolean("isOriantationLocked", false);
			b.putString("videopath", data);
			intent.putExtras(b);

			((Activity) mContext).startActivityForResult(intent, 1004);
		} else {
			String data = Utils.getBookFolderPathCompat("" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),
					GlobalDataManager.getInstance().getLocalBookData().getBookISBN()) + File.separator + objLink.getUrl();

			File f = new File(data);

			// A missing local video file clears the popup flag and shows a short toast instead of
			// opening the player.
			if (f.exists()) {
				try {
					Intent intent = new Intent(mContext, LinkVideoPlayer.class);

					final Bundle b = new Bundle();

					b.putBoolean("isOriantationLocked", false);
					b.putString("videopath", data);
					b.putBoolean("isInline", objLink.isInline());

					if (GlobalDataManager.getInstance().getLocalBookData().getClassList().size() > 0)
						b.putString("classID", GlobalDataManager.getInstance().getLocalBookData().getClassList().get(0).getID());
					else
						b.putString("classID", "0");

					intent.putExtras(b);

					((Activity) mContext).startActivityForResult(intent, 1004);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				GlobalDataManager.getInstance().setAnyPopupVisible(false);
				DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.msg_unable_to_play_video), Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		}
	}

	/**
	 * Uses the first ';'-separated property that contains "instruction" and shows the text after
	 * its first ':'. For example "instruction:Read aloud" shows "Read aloud"; any text after a
	 * second ':' is dropped. Tapping again while the popup is showing closes it.
	 */
	private void openInstruction(LinkVO objVO, LinkView linkView) {

		String data[] = objVO.getProperties().toString().split(";");

		String instructString = "";

		for (String str : data) {
			if (!TextUtils.isEmpty(str) && str.contains(INSTRUCTION)) {
				instructString = str;
				break;
			}
		}

		if (mInstructionPopup == null || !mInstructionPopup.isShowing()) {
			// Other popups are closed here, because handleClickByType skipped closing them for
			// this type.
			GlobalDataManager.getInstance().getLocalBookData().closePopUp();

			if (!instructString.isEmpty()) {
				String[] instructData = instructString.split(":");

				if (instructData.length > 1) {
					if (!TextUtils.isEmpty(instructData[1].toString())) {
						mStandaloneInstruction = new StandaloneInstruction(mContext, instructData[1].toString());

						mStandaloneInstruction.buildView(R.layout.instructionlayout);

						View instructionView = mStandaloneInstruction.getView();

						// The popup is 200 dp scaled by screen density relative to BASE_DPI, and
						// its height is 88% of the width; at twice the base density it is 400 by
						// 352 pixels.
						float density = (mContext.getResources().getDisplayMetrics().densityDpi * 1.0f) / (PlayerUIConstants.BASE_DPI * 1.0f);
						float dpWidth = 200 * density;

						int mWidth = (int) dpWidth;

						int mHeight = (int) (mWidth * 0.88f);

						mInstructionPopup = new PopupWindow(instructionView, mWidth, mHeight);
						mInstructionPopup.setContentView(instructionView);
						mStandaloneInstruction.setPopupWindow(mInstructionPopup);
						mStandaloneInstruction.setLinkView(linkView);
						// The popup is not focusable but closes on outside touches, so the page
						// underneath stays interactive.
						mInstructionPopup.setFocusable(false);
						mStandaloneInstruction.setPosition(linkView);
						mInstructionPopup.setOutsideTouchable(true);
					} else {
						DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.no_instruction_markup), Toast.LENGTH_SHORT, Gravity.CENTER);
					}
				}
			} else {
				DialogUtils.displayToast(mContext, mContext.getResources().getString(R.string.no_instruction_markup), Toast.LENGTH_SHORT, Gravity.CENTER);
			}

		} else if (mInstructionPopup.isShowing()) {

			closePopUp();
		}
	}

	/**
	 * Method to process Audio mark up.
	 */

	private void processAudio(final LinkVO objVO, final LinkView linkView) {

		// Audio must be a file in the book folder; if it is missing the popup flag is cleared and
		// the "no resources" alert is shown.
		String data = Utils.getBookFolderPathCompat("" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),
				GlobalDataManager.getInstance().getLocalBookData().getBookISBN()) + File.separator + objVO.getUrl();

		File f = new File(data);
		if (f.exists()) {
			mAudioManager = new LinkAudioView(mContext, data, objVO);
			mAudioManager.buildView(R.layout.audiolayout);
			View audioview;

			if (objVO.isAudioSync()) {
			}

			// A player popup is built only for manual playback; in read-aloud autoplay or
			// read-to-me mode the popup stays null, and the audio view is given no window.
			if (!GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay() && !GlobalDataManager.getInstance().getLocalBookData().isReadToMe()) {
				audioview = mAudioManager.getView();
				if (objVO.isAudioSync()) {
					mAudioPopup = new PopupWindow(audioview, WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT);

				} else {
					mAudioPopup = new PopupWindow(audioview, WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT);

				}

				mAudioPopup.setContentView(audioview);
			} else {
				mAudioPopup = null;
			}

			// The audio view receives the popup, possibly null, and the tapped view before it is
			// positioned.
			mAudioManager.setAudioPlayerPopup(mAudioPopup);
			mAudioManager.setLinkView(linkView);

			if (mAudioPopup != null) {

				mAudioManager.setAudioPlayerPosition();
				mAudioPopup.setFocusable(false);
				mAudioPopup.setOutsideTouchable(false);
				mAudioPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// onDismiss(null) changes nothing, because onDismiss only acts on a
						// dialog, so this listener clears the sync rectangle and the popup flag
						// itself after closing the audio.
						LinkManager.this.onDismiss(null);
						mAudioManager.close();
						GlobalDataManager.getInstance().setCurrAudioSyncRect(null);
						GlobalDataManager.getInstance().setAnyPopupVisible(false);
					}
				});
			}
		} else {

			GlobalDataManager.getInstance().setAnyPopupVisible(false);
			DialogUtils.showOKAlert(linkView, 0, mContext, mContext.getResources().getString(R.string.alert_error), mContext.getResources().getString(R.string.alert_tor_no_resources_found), LinkManager.this);

		}
	}

	/**
	 * Updates the fill in the blank answer; in reviewer mode the matching
	 * links of the assessment pen marks are updated instead.
	 *
	 * @param objVO
	 *            - LinkVO instance.
	 *
	 * @param answer
	 *            - the new answer.
	 *
	 * @param editMode
	 *            - whether the answer may be edited.
	 */

	public void processEditFib(LinkVO objVO, String answer, boolean editMode) {
		// In review mode each pen-mark link with the same link ID is updated in memory and retyped
		// as an activity injection; nothing is written to the database on this path. Outside
		// review mode only edit mode changes anything.
		if (GlobalDataManager.getInstance().isReviewMode() && editMode) {
			for (int i = 0; i < GlobalDataManager.getInstance().getAssessmentPenMarks().size(); i++) {
				ArrayList<LinkVO> linkColl = GlobalDataManager.getInstance().getAssessmentPenMarks().get(i).getLinkCollection();
				for (int k = 0; k < linkColl.size(); k++) {
					// Every match in every pen mark is updated, not just the first one.
					if (linkColl.get(k).getLinkID() == objVO.getLinkID()) {
						linkColl.get(k).setDateTime(Utils.getDateTime());
						linkColl.get(k).setSyncStatus(false);
						linkColl.get(k).setMode(getFIBMode(objVO, answer));
						linkColl.get(k).setUserAnswer(answer);
						linkColl.get(k).setType(LinkVO.LinkType.ACTIVITY_INJECTION.toString());
					}
				}
			}
		} else {
			if (editMode) {
				objVO.setDateTime(Utils.getDateTime());
				objVO.setSyncStatus(false);
				objVO.setMode(getFIBMode(objVO, answer));
				if (objVO.IsInstantFeedbackValidate()) {
					// A wrong answer clears the book's correct-answer flag; a right answer leaves
					// it as it was.
					if (!checkAnswer(objVO, answer)) {
						GlobalDataManager.getInstance().getLocalBookData().setCorrectAnswer(false);
					}
				}
				objVO.setUserAnswer(answer);
				// The answer is saved against the current user and book, and then the keyboard is
				// hidden.
				DBController.getInstance(mContext).getManager().manupulateFIBData(objVO, UserController.getInstance(mContext).getUserVO().getUserID(),
						GlobalDataManager.getInstance().getLocalBookData().getBookID());
				Utils.hideKeyboard(mContext);
			}
		}
	}

	/**
	 * Compares with the stored correct answer; with case sensitivity off, "Paris" matches "paris",
	 * and with it on they differ.
	 */
	public boolean checkAnswer(LinkVO mObjVO, String userAnswer) {
		boolean result = false;
		if (mObjVO.IsCaseSensitive()) {
			result = userAnswer.equals(mObjVO.getUserCorrectAnswer());
		} else {
			result = userAnswer.equalsIgnoreCase(mObjVO.getUserCorrectAnswer());
		}
		return result;
	}

	private void createMultiLinkPopUP(LinkVO objVO, LinkView linkView) {
		try {
			mPopup = new MultiLinkPopup(mContext);

			// Listener wiring comes after the data is set; any exception while building or showing
			// the chooser is only printed.
			mPopup.setData(objVO.getMultiLink(), objVO.getIconType());

			mPopup.setListner(this);

			mPopup.showHidePopup(linkView);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method used for show fill in the blank alert view for fill in the blank.
	 *
	 * @param objVO
	 *            - LinkVO instance.
	 *
	 * @param linkView
	 *            - view showing the answer.
	 *
	 * @param editMode
	 *            - whether the answer may be edited.
	 *
	 */
	public void processFIB(LinkVO objVO, final TextView linkView, final boolean editMode) {
		try {

			mQuickActionPage = new QuickAction(mContext);

			mQuickActionPage.setAlertLayoutBottom(R.layout.fill_the_blanks);

			mQuickActionPage.getDialog().setCanceledOnTouchOutside(true);

			mQuickActionPage.getDialog().setCanceledOnTouchOutside(true);

			mQuickActionPage.getArrowUp().setImageResource(R.drawable.transparent);

			mQuickActionPage.getArrowDown().setImageResource(R.drawable.transparent);

			final EditText edtfib = (EditText) mQuickActionPage.findViewById(R.id.edtfib);

			// Read-only mode installs a key listener that accepts no characters and shows the
			// editor at the view; edit mode shows it at the bottom.
			if (!editMode) {

				edtfib.setKeyListener(new NumberKeyListener() {

					@Override
					public int getInputType() {
						return InputType.TYPE_NULL;
					}

					@Override
					protected char[] getAcceptedChars() {
						return new char[0];
					}
				});
				mQuickActionPage.show(linkView);
			} else {
				mQuickActionPage.showonBottom(linkView);
			}
			// Existing text is copied into the field with the cursor placed at its end.
			if (!(linkView.getText().length() == 0)) {
				edtfib.setCursorVisible(true);
				edtfib.setText(linkView.getText());
				edtfib.setSelection(linkView.getText().toString().length());
			}
			Button btnDone = (Button) mQuickActionPage.findViewById(R.id.btndone);
			btnDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (editMode) {
						// In edit mode the trimmed answer is stamped with the time, marked
						// unsynced, given its mode, saved to the database and shown on the link
						// view; in read-only mode Done only dismisses.
						String answer = edtfib.getText().toString().trim();

						objVO.setDateTime(Utils.getDateTime());
						objVO.setSyncStatus(false);
						objVO.setMode(getFIBMode(objVO, answer));
						objVO.setUserAnswer(answer);
						DBController.getInstance(mContext).getManager().manupulateFIBData(objVO, UserController.getInstance(mContext).getUserVO().getUserID(),
								GlobalDataManager.getInstance().getLocalBookData().getBookID());
						linkView.setText(answer);
					}
					mQuickActionPage.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "M" for a non-empty answer on a link with a nonzero UGC ID, "D" for an empty answer,
	 * and "N" for a non-empty answer with UGC ID 0.
	 */
	private String getFIBMode(LinkVO vos, String newanswer) {
		if (!newanswer.isEmpty() && vos.getUGCID() != 0) {
			return "M";
		} else if (newanswer.isEmpty()) {
			return "D";
		}
		return "N";
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		// Only real dialog dismissals clear the popup flag; a null argument, as the audio popup
		// passes, leaves it unchanged.
		if (arg0 != null) {
			GlobalDataManager.getInstance().setAnyPopupVisible(false);
		}
	}

	/**
	 * Adds the link once to the opened-resources list of its page, with duplicates found by the
	 * list's contains check. Nothing is recorded when the link's page is not among the visible
	 * pages.
	 */
	public void setPageTrackingResource(LinkVO objVo) {
		final UserPageVO userPageVO = GlobalDataManager.getInstance().getLocalBookData().getVisiblePageByPageID(objVo.getPageID());
		if (userPageVO != null) {
			if (!userPageVO.getResourcesOpened().contains(objVo)) {
				userPageVO.getResourcesOpened().add(objVo);
			}
		}
	}

	@Override
	public void onLinkClick(LinkVO linkVO) {
		// Chosen multi-link entries are dispatched like ordinary taps, with no anchor view and no
		// read-aloud trigger.
		handleClickByType(linkVO, null, 0);
	}
}
