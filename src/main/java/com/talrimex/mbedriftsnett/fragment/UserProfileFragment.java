/*
 * Lets the user view and edit their own profile picture and about-me text, shown inside a circle
 * whose background colour reflects their availability. onCreateView shows placeholders, then fills
 * the views from the cached self status, and onResume fetches the status from the server through
 * RequestSelfStatusTask and fills them again. A picture is chosen from the gallery or the camera,
 * passed through ImageCropperActivity, and kept in userProfilePicture. Typed text is kept in
 * userProfileText. The save menu item is enabled by any edit; saving runs UpdateUserProfileTask,
 * writes the response to UserProfileStore, redraws the views from the store and clears the pending
 * edits.
 */
package com.talrimex.mbedriftsnett.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.SquaringDrawable;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.main.ImageCropperActivity;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.activity.main.UserProfileStore;
import com.talrimex.mbedriftsnett.activity.status.queue.SelfStatusStore;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.domain.UserProfile;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.permissions.ReadExternalStoragePermissionManager;
import com.talrimex.mbedriftsnett.service.status.SelfStatusServiceFactory;
import com.talrimex.mbedriftsnett.utils.GlideLoaderHelper;
import com.talrimex.mbedriftsnett.utils.ImageFileManager;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.view.text.TelenorFontClearableEditText;
import com.vdurmont.emoji.EmojiParser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class UserProfileFragment extends Fragment {
  /**
   * Indexes of the choices in the picture-source dialog; any other index (the third entry, offered
   * only while a picture is shown) means delete.
   */
  private static final int OPEN_GALLERY_ITEM = 0;
  private static final int OPEN_CAMERA_ITEM = 1;
  /**
   * Request codes let onActivityResult tell the gallery, camera and cropper results apart.
   */
  private static final int GALLERY_REQUEST_CODE = 101;
  private static final int CAMERA_REQUEST_CODE = 201;
  private static final int CROPPED_IMAGE_REQUEST_CODE = 301;
  @BindView(R.id.circle_image_view)
  CircleImageView circleStatusImageView;
  @BindView(R.id.status_about_me)
  TelenorFontClearableEditText aboutMeEditText;
  @BindView(R.id.my_profile_edit_image)
  FloatingActionButton editProfilePictureButton;
  /**
   * Cropped picture that has not been saved yet; null when none has been picked since the last
   * successful save.
   */
  private Bitmap userProfilePicture;
  /**
   * Text typed since the last successful save; null means unedited, which checkForEmojis treats by
   * sending the text currently shown.
   */
  private String userProfileText;
  /**
   * Last status from the cache or the server; a successful save also puts the new profile into it,
   * and it decides the circle's background colour.
   */
  private SelfStatus currentSelfStatus;
  private ProgressDialog progressDialog;
  /**
   * Target file for the camera, kept in a field because the camera result returns no URI;
   * onCaptureImageResult reads it.
   */
  private Uri newImageUri;
  private UpdateUserProfileTask updateUserProfileTask = null;
  private RequestSelfStatusTask selfStatusTask;
  private ReadExternalStoragePermissionManager readExternalStoragePermissionManager;
  /**
   * Only set once onCreateOptionsMenu runs, which can be after the views are first filled, so most
   * uses check it for null.
   */
  private MenuItem saveItem;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.user_profile, container, false);
    ButterKnife.bind(this, view);
    // Puts the placeholder icon and hint in place first, so the views are defined even when no
    // cached status exists.
    updateProfileViews(null);
    loadSelfStatus();
    setHasOptionsMenu(true);

    return view;
  }

  /**
   * There's a possibility that {@link UserProfileFragment#executeSelfStatusTask(boolean)} task has not yet returned
   * so try to populate the views with the cached self status if there is one.
   */
  private void loadSelfStatus() {
    // The cached status may be null; populateViewsFromSelfStatus accepts that.
    SelfStatus storedSelfStatus = SelfStatusStore.retrieveSelfStatus(getContext(), "SELF_STATUS_FILE");
    populateViewsFromSelfStatus(storedSelfStatus);
  }

  /**
   * Called with the cached status from {@link UserProfileFragment#loadSelfStatus()} and with the status
   * from the server when {@link UserProfileFragment#executeSelfStatusTask(boolean)} has finished.
   * Status could be <code>null</code>.
   *
   * @param selfStatus - the users current status
   */
  private void populateViewsFromSelfStatus(SelfStatus selfStatus) {
    // Stored even when null, so the check in onResume starts a fetch again.
    currentSelfStatus = selfStatus;

    if (currentSelfStatus != null && currentSelfStatus.getUserProfile() != null) {
      UserProfile userProfile = currentSelfStatus.getUserProfile();
      updateProfileViews(userProfile);
    }

    updateAvailabilityStatusColor();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Built here rather than at field creation; the edit-button listener and
    // onRequestPermissionsResult both use it.
    this.readExternalStoragePermissionManager = new ReadExternalStoragePermissionManager(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Any save still running is cancelled once the fragment leaves the foreground.
    cancelSaveUserProfileTask();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The status fetch is cancelled only on destroy, so it keeps running across a pause.
    cancelSelfStatusTask();
    hideProgress();
  }

  /**
   * A null profile yields the placeholder icon and the text hint.
   */
  private void updateProfileViews(UserProfile userProfile) {
    Uri profilePictureUrl = userProfile != null ? userProfile.profilePictureUrl : null;
    configureProfileImageView(profilePictureUrl);

    String aboutMeText = userProfile != null ? userProfile.aboutMeText : null;
    configureProfileTextView(aboutMeText);
  }

  private void configureProfileImageView(Uri profilePictureUrl) {
    setProfilePicture(profilePictureUrl);
    addImageClickListener();
  }

  private void setProfilePicture(Uri profilePictureUrl) {
    // The neutral background is set first; updateAvailabilityStatusColor replaces it once an
    // availability status is known.
    circleStatusImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_status_not_defined));
    if (profilePictureUrl != null) {
      GlideUrl glideUrl =
          GlideLoaderHelper.getGlideUrl(getContext(), profilePictureUrl, GlideLoaderHelper.ImageSize.LARGE);
      // hasImage later recognises this Glide-loaded picture by its SquaringDrawable type.
      Glide.with(this).load(glideUrl).crossFade().into(circleStatusImageView);
    } else {
      Drawable personIcon = getResources().getDrawable(R.drawable.ic_account_circle_black_24dp);
      // With the plain icon shown, hasImage returns false and the delete choice is not offered.
      circleStatusImageView.setImageDrawable(personIcon);
    }
  }

  private void addImageClickListener() {
    editProfilePictureButton.setOnClickListener(v -> {
      // Without read permission, the dialog method is handed to the manager as a callback;
      // onRequestPermissionsResult forwards the system's answer to it.
      if (PermissionHelper.noPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
        readExternalStoragePermissionManager.noPermission(this::createImageSourceOptionsDialog);
      } else {
        createImageSourceOptionsDialog();
      }
    });
  }

  private void configureProfileTextView(String aboutMeText) {
    setProfileText(aboutMeText);
    setEditTextListeners();
  }

  private void setProfileText(String aboutMeText) {
    // setText fires the TextWatcher, which would overwrite userProfileText and enable save; both
    // are saved and restored around it so a server refresh doesn't count as an edit. Example: user
    // typed "abc" with save enabled, refresh sets "xyz", the watcher records "xyz", then "abc" and
    // the enabled state are put back.
    if (!TextUtils.isEmpty(aboutMeText)) {
      String editedText = userProfileText;
      boolean saveEnabled = saveItem != null && saveItem.isEnabled();
      aboutMeEditText.setText(aboutMeText);
      userProfileText = editedText;
      if (saveItem != null) {
        saveItem.setEnabled(saveEnabled);
      }
    } else {
      aboutMeEditText.setHint(getString(R.string.my_profile_status_hint));
    }

    aboutMeEditText.clearFocus();
  }

  private void setEditTextListeners() {
    setOnTextChangedListener();
    setOnEditorActionListener();
  }

  private void setOnTextChangedListener() {
    aboutMeEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Every change, clearing included, records the text and enables save.
        userProfileText = s.toString();
        if (saveItem != null && !saveItem.isEnabled()) {
          saveItem.setEnabled(true);
        }
      }
    });
  }

  private void setOnEditorActionListener() {
    aboutMeEditText.setOnEditorActionListener((v, actionId, event) -> {
      boolean handled = false;
      // The Done key saves only when there is an unsaved edit, but it is consumed either way.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        if (saveItem != null && saveItem.isEnabled()) {
          onSaveClicked();
        }
        handled = true;
      }
      return handled;
    });
  }

  private void createImageSourceOptionsDialog() {

    // The delete entry is added only when a downloaded picture is shown.
    CharSequence[] items =
        hasImage(circleStatusImageView) ? new CharSequence[] { getString(R.string.my_profile_picture_source_item_one),
            getString(R.string.my_profile_picture_source_item_two),
            Html.fromHtml("<font color='#f14949'>Slett profilbilde</font>") }
            : new CharSequence[] { getString(R.string.my_profile_picture_source_item_one),
                getString(R.string.my_profile_picture_source_item_two) };

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getString(R.string.my_profile_picture_source_title));
    builder.setItems(items, (dialog, item) -> {
      if (item == OPEN_GALLERY_ITEM) {
        launchImageGalleryIntent();
      } else if (item == OPEN_CAMERA_ITEM) {
        launchCameraIntent();
      } else {
        dialog.dismiss();
        showConfirmationDialog();
      }
    });
    builder.show();
  }

  /**
   * The placeholder icon, and a cropped picture set with setImageBitmap, are not
   * SquaringDrawables, so only a picture loaded by Glide counts.
   */
  private boolean hasImage(@NonNull CircleImageView view) {
    Drawable drawable = view.getDrawable();
    return drawable instanceof SquaringDrawable;
  }

  private void showConfirmationDialog() {
    AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(getActivity());
    confirmationDialogBuilder.setTitle(getString(R.string.my_profile_delete_profile_picture));
    confirmationDialogBuilder.setMessage(getString(R.string.my_profile_delete_profile_picture_acceptance_message));
    confirmationDialogBuilder.setPositiveButton(getString(R.string.common_yes), (dialog, which) -> {
      UserProfile userProfile = new UserProfile();
      // The delete request carries the stored text, so deleting the picture keeps the about-me
      // text.
      userProfile.aboutMeText = UserProfileStore.getInstance(getContext()).getUserProfileText();

      executeUpdateUserProfileTask(userProfile, userProfilePicture, true);
      // The placeholder is shown at once, without waiting for the task to finish.
      circleStatusImageView
          .setImageDrawable(getResources().getDrawable(R.drawable.ic_account_circle_black_24dp));
    });
    confirmationDialogBuilder.setNegativeButton(getString(R.string.common_no), null);
    confirmationDialogBuilder.show();
  }

  private void launchImageGalleryIntent() {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    // Starts the picker only if some app can handle it.
    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
      startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }
  }

  private void launchCameraIntent() {
    if (deviceHasCamera()) {
      // A fresh file URI is created before each capture and remembered for the result.
      newImageUri = obtainNewImageUri("user_profile_picture");
      startCameraActivity(newImageUri);
    } else {
      Toast.makeText(getContext(), R.string.my_profile_camera_not_available, Toast.LENGTH_SHORT).show();
    }
  }

  private void startCameraActivity(Uri newImagePath) {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    // The camera app gets a content URI from FileProvider rather than the raw file path.
    Uri photoURI =
        FileProvider.getUriForFile(getContext(), "com.talrimex.mbedriftsnett.provider",
            new File(newImagePath.getPath()));

    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

    // Both branches grant write access; before Lollipop the URI is also attached as ClipData so
    // that the grant applies to it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    } else {
      intent.setClipData(ClipData.newUri(getActivity().getContentResolver(), "A photo", photoURI));
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    startActivityForResult(intent, CAMERA_REQUEST_CODE);
  }

  private Uri obtainNewImageUri(String userProfilePicture) {
    return new ImageFileManager(getActivity()).getNewImageUri(userProfilePicture);
  }

  private boolean deviceHasCamera() {
    PackageManager pm = getActivity().getPackageManager();
    return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    readExternalStoragePermissionManager.permissionResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled or failed results are ignored.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        // Gallery and camera results both lead to the cropper; only the cropped result sets the
        // picture.
        case GALLERY_REQUEST_CODE:
          onSelectFromGalleryResult(data);
          break;
        case CAMERA_REQUEST_CODE:
          onCaptureImageResult();
          break;
        case CROPPED_IMAGE_REQUEST_CODE:
          onCroppedImageReceived(data);
          break;
      }
    }
  }

  private void onCroppedImageReceived(Intent data) {
    // The cropped image arrives as encoded bytes; if decoding returns null, nothing changes.
    if (data.hasExtra("EXTRA_CROPPED_PROFILE_IMAGE")) {
      final byte[] bitmapBytes = data.getByteArrayExtra("EXTRA_CROPPED_PROFILE_IMAGE");
      Bitmap scaledBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);

      if (scaledBitmap != null) {
        saveItem.setEnabled(true);
        setUserProfilePicture(scaledBitmap);
        circleStatusImageView.setImageBitmap(scaledBitmap);
      }
    }
  }

  private void setUserProfilePicture(Bitmap bitmap) {
    userProfilePicture = bitmap;
  }

  private void onCaptureImageResult() {
    if (newImageUri != null) {
      startCropImageActivity(newImageUri);
    }
  }

  private void onSelectFromGalleryResult(Intent data) {
    if (data != null) {
      Uri imageLocationUri = data.getData();

      if (imageLocationUri != null) {
        startCropImageActivity(imageLocationUri);
      }
    }
  }

  private void startCropImageActivity(Uri uri) {
    // The URI is rebuilt from its string form before it is passed to the cropper.
    Intent intent = ImageCropperActivity.createLaunchIntent(getActivity(), Uri.parse(uri.toString()));
    startActivityForResult(intent, CROPPED_IMAGE_REQUEST_CODE);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // The transfer item is hidden, and save stays visible but disabled until an edit is made.
    menu.findItem(R.id.menu_transfer).setVisible(false);
    saveItem = menu.findItem(R.id.menu_save);
    saveItem.setVisible(true);
    saveItem.setEnabled(false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_save) {
      onSaveClicked();
    }

    // Save is still passed on to the superclass after it is handled.
    return super.onOptionsItemSelected(item);
  }

  private void onSaveClicked() {
    UserProfile userProfile = new UserProfile();
    userProfile.aboutMeText = checkForEmojis();
    executeUpdateUserProfileTask(userProfile, userProfilePicture, false);
  }

  /**
   * Edited text is returned with its emojis removed; unedited text is returned as shown. Example:
   * userProfileText "Hei 😀" gives "Hei ", while null returns the edit text's content unchanged.
   */
  private String checkForEmojis() {
    if (userProfileText != null) {
      return EmojiParser.removeAllEmojis(userProfileText);
    }

    // Not edited since the last save: the text shown is kept (an empty aboutMe would clear it).
    return aboutMeEditText.getText().toString();
  }

  /**
   * The field is cleared so that later calls see no running task.
   */
  private void cancelSaveUserProfileTask() {
    if (updateUserProfileTask != null) {
      updateUserProfileTask.cancel(true);
    }
    updateUserProfileTask = null;
  }

  private void executeUpdateUserProfileTask(UserProfile userProfile, Bitmap userProfilePicture,
      boolean deleteProfilePicture) {
    // Only one save runs at a time; a new save cancels the one before it.
    cancelSaveUserProfileTask();

    updateUserProfileTask =
        new UpdateUserProfileTask(getContext(), userProfile, userProfilePicture, deleteProfilePicture) {
          @Override
          public void onUpdateProgress(boolean showProgress) {
            if (showProgress) {
              UserProfileFragment.this.showProgress();
            } else {
              UserProfileFragment.this.hideProgress();
            }
          }

          @Override
          public void onFinished(UserProfile returnedUserProfile, RequestExecutorException exception) {
            if (exception == null) {
              handeUserProfileResponse(returnedUserProfile);
              // Pending edits are cleared so that later saves send only new changes.
              resetUserProfileFields();
              updateAvailabilityStatusColor();
              hideSoftKeyboard();
              if (saveItem != null) {
                saveItem.setEnabled(false);
              }
            } else {
              new ErrorHandler(UserProfileFragment.this.getActivity()).handleError(exception);
            }
          }

          // The store is treated as the source of truth: the response is written to it, then read
          // back. A response without a picture URL therefore keeps the stored URL.
          private void handeUserProfileResponse(UserProfile returnedUserProfile) {
            saveProfileToStore(returnedUserProfile);
            UserProfile userProfile = getUserProfileFromStore();
            if (currentSelfStatus != null) {
              currentSelfStatus.setUserProfile(userProfile);
            }
            updateProfileViews(userProfile);
            updateMainFragment(userProfile);
          }

          @Override
          public void onProfilePictureDeleted() {
            // Clears both the stored bitmap and the stored URL, so getUserProfileFromStore then
            // returns no picture.
            UserProfileStore.deleteBitmapProfilePicture();
            UserProfileStore.getInstance(UserProfileFragment.this.getContext()).saveUserProfilePictureUrl(null);
          }
        };

    TaskExecutor.threadPoolExecute(updateUserProfileTask);
  }

  private UserProfile getUserProfileFromStore() {
    UserProfile userProfile = new UserProfile();
    // Builds a profile purely from stored values, independent of what the server returned.
    userProfile.profilePictureUrl = UserProfileStore.getInstance(getContext()).getUserProfilePictureUrl();
    userProfile.aboutMeText = UserProfileStore.getInstance(getContext()).getUserProfileText();

    return userProfile;
  }

  private void hideSoftKeyboard() {
    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.hideSoftInputFromWindow(aboutMeEditText.getWindowToken(), 0);
  }

  private void updateMainFragment(UserProfile returnedUserProfile) {
    // The host is told about the new profile only when it is a MainActivity.
    if (getActivity() instanceof MainActivity) {
      ((MainActivity) getActivity()).onUserProfileSet(returnedUserProfile);
    }
  }

  private void resetUserProfileFields() {
    // Both fields mean "no pending edit" when null.
    userProfilePicture = null;
    userProfileText = null;
  }

  private void updateAvailabilityStatusColor() {
    if (currentSelfStatus != null && currentSelfStatus.getAvailabilityStatus() != null) {
      Drawable drawable =
          Presence.getStatusColorDrawable(getActivity(), currentSelfStatus.getAvailabilityStatus(), false);
      circleStatusImageView.setBackgroundDrawable(drawable);
    }
  }

  private void saveProfileToStore(UserProfile returnedUserProfile) {
    if (returnedUserProfile != null) {
      // The bitmap stored is the local cropped one, not anything from the response.
      if (userProfilePicture != null) {
        UserProfileStore.saveProfilePictureBitmap(userProfilePicture);
      }
      // A null URL in the response leaves the stored URL untouched; only onProfilePictureDeleted
      // clears it.
      if (returnedUserProfile.profilePictureUrl != null) {
        UserProfileStore.getInstance(getContext()).saveUserProfilePictureUrl(returnedUserProfile.profilePictureUrl);
      }
      // The text is stored even when the response text is null.
      UserProfileStore.getInstance(getContext()).saveUserProfileText(returnedUserProfile.aboutMeText);
    }
  }

  private void showProgress() {
    // Hiding any earlier dialog first keeps the status fetch and the save from stacking two
    // dialogs, since only one is referenced.
    hideProgress();

    progressDialog = new ProgressDialog(getContext());
    progressDialog.setMessage(getString(R.string.my_profile_saving_profile));
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  private void hideProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Fetches on the first resume, or whenever no status is known; selfStatusTask is not cleared
    // on completion, so once a status has loaded, later resumes skip the fetch.
    if (selfStatusTask == null || currentSelfStatus == null) {
      executeSelfStatusTask(true);
    }
  }

  private void cancelSelfStatusTask() {
    if (selfStatusTask != null) {
      selfStatusTask.cancel(true);
    }
    selfStatusTask = null;
  }

  private void executeSelfStatusTask(boolean forceUpdateSelfStatus) {
    // An earlier fetch is cancelled before a new one starts.
    cancelSelfStatusTask();
    selfStatusTask = new RequestSelfStatusTask(forceUpdateSelfStatus);
    selfStatusTask.execute();
  }

  /**
   * Fetches the self status on a background thread; a request failure is kept in a field and
   * reported on the main thread.
   */
  private class RequestSelfStatusTask extends AsyncTask<Void, Void, SelfStatus> {
    private final boolean force;
    private RequestExecutorException exception;

    RequestSelfStatusTask(boolean force) {
      this.force = force;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Shares the progress dialog with the save task.
      showProgress();
    }

    @Override
    protected SelfStatus doInBackground(Void... voids) {
      try {
        return SelfStatusServiceFactory.createSelfStatusService(getActivity()).getSelfStatus(force);
      } catch (RequestExecutorException caughtException) {
        exception = caughtException;
        return null;
      }
    }

    @Override
    protected void onPostExecute(SelfStatus status) {
      // Progress is hidden whether or not the fetch failed.
      hideProgress();

      if (exception == null) {
        // A null status without an error is passed on too; the profile views keep their content
        // and the colour is left unchanged.
        populateViewsFromSelfStatus(status);
      } else {
        new ErrorHandler(getActivity()).handleError(exception);
      }
    }
  }
}
