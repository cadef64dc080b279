/*
 * Groups the views of a connection screen so code can reach them by field. It holds six
 * LinearLayout frames, six Next/Prev button pairs named after those frames, inputs for codes,
 * password, server address and port, two lists, three search-method radio buttons and two result
 * texts. It is built only through its constructor, which stores the given views and does no lookup
 * or inflation itself.
 */
package ru.drarilix.multiversion.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class ConnectAccSystemBinding {
  @NonNull
  public final Button buttonCompletedNext;

  @NonNull
  public final Button buttonCompletedPrev;

  @NonNull
  public final Button buttonConnectionMethodNext;

  @NonNull
  public final Button buttonConnectionMethodPrev;

  @NonNull
  public final Button buttonDatabaseNext;

  @NonNull
  public final Button buttonDatabasePrev;

  @NonNull
  public final Button buttonDirectConnectNext;

  @NonNull
  public final Button buttonDirectConnectPrev;

  @NonNull
  public final Button buttonSearchResultsNext;

  @NonNull
  public final Button buttonSearchResultsPrev;

  @NonNull
  public final Button buttonSkyParametersNext;

  @NonNull
  public final Button buttonSkyParametersPrev;

  /**
   * Three separate EditText fields for codes, numbered 1 to 3, followed by the password, server
   * address and server port inputs. Reading and checking their text is left to the caller.
   */
  @NonNull
  public final EditText editCode1;

  @NonNull
  public final EditText editCode2;

  @NonNull
  public final EditText editCode3;

  @NonNull
  public final EditText editPassword;

  @NonNull
  public final EditText editServerAddress;

  @NonNull
  public final EditText editServerPort;

  /**
   * Six frames whose names match the Next/Prev button pairs above. This class only holds them, so
   * showing or hiding a frame is done by the caller.
   */
  @NonNull
  public final LinearLayout frameCompleted;

  @NonNull
  public final LinearLayout frameConnectionMethod;

  @NonNull
  public final LinearLayout frameDatabase;

  @NonNull
  public final LinearLayout frameDirectConnectParameters;

  @NonNull
  public final LinearLayout frameSearchResults;

  @NonNull
  public final LinearLayout frameSkyParameters;

  /**
   * Two ListViews for accounting systems and databases. This class sets no adapter on either of
   * them.
   */
  @NonNull
  public final ListView listAccSystems;

  @NonNull
  public final ListView listDatabases;

  /**
   * Three RadioButtons for local network, QR code and Sky search. Because they are plain
   * RadioButton references, any mutual exclusion between them comes from the layout or the caller,
   * not from this class.
   */
  @NonNull
  public final RadioButton radioSearchAccSystemLocalNet;

  @NonNull
  public final RadioButton radioSearchAccSystemQRCode;

  @NonNull
  public final RadioButton radioSearchAccSystemSky;

  /**
   * Two TextViews for the connection result and its description, written by the caller.
   */
  @NonNull
  public final TextView textConnectResult;

  @NonNull
  public final TextView textResultDescr;

  public ConnectAccSystemBinding(@NonNull FrameLayout rootView, @NonNull Button buttonCompletedNext,
      @NonNull Button buttonCompletedPrev, @NonNull Button buttonConnectionMethodNext,
      @NonNull Button buttonConnectionMethodPrev, @NonNull Button buttonDatabaseNext,
      @NonNull Button buttonDatabasePrev, @NonNull Button buttonDirectConnectNext,
      @NonNull Button buttonDirectConnectPrev, @NonNull Button buttonSearchResultsNext,
      @NonNull Button buttonSearchResultsPrev, @NonNull Button buttonSkyParametersNext,
      @NonNull Button buttonSkyParametersPrev, @NonNull EditText editCode1,
      @NonNull EditText editCode2, @NonNull EditText editCode3, @NonNull EditText editPassword,
      @NonNull EditText editServerAddress, @NonNull EditText editServerPort,
      @NonNull LinearLayout frameCompleted, @NonNull LinearLayout frameConnectionMethod,
      @NonNull LinearLayout frameDatabase, @NonNull LinearLayout frameDirectConnectParameters,
      @NonNull LinearLayout frameSearchResults, @NonNull LinearLayout frameSkyParameters,
      @NonNull ListView listAccSystems, @NonNull ListView listDatabases,
      @NonNull RadioButton radioSearchAccSystemLocalNet,
      @NonNull RadioButton radioSearchAccSystemQRCode,
      @NonNull RadioButton radioSearchAccSystemSky, @NonNull TextView textConnectResult,
      @NonNull TextView textResultDescr) {
    this.buttonCompletedNext = buttonCompletedNext;
    this.buttonCompletedPrev = buttonCompletedPrev;
    this.buttonConnectionMethodNext = buttonConnectionMethodNext;
    this.buttonConnectionMethodPrev = buttonConnectionMethodPrev;
    this.buttonDatabaseNext = buttonDatabaseNext;
    this.buttonDatabasePrev = buttonDatabasePrev;
    this.buttonDirectConnectNext = buttonDirectConnectNext;
    this.buttonDirectConnectPrev = buttonDirectConnectPrev;
    this.buttonSearchResultsNext = buttonSearchResultsNext;
    this.buttonSearchResultsPrev = buttonSearchResultsPrev;
    this.buttonSkyParametersNext = buttonSkyParametersNext;
    this.buttonSkyParametersPrev = buttonSkyParametersPrev;
    this.editCode1 = editCode1;
    this.editCode2 = editCode2;
    this.editCode3 = editCode3;
    this.editPassword = editPassword;
    this.editServerAddress = editServerAddress;
    this.editServerPort = editServerPort;
    this.frameCompleted = frameCompleted;
    this.frameConnectionMethod = frameConnectionMethod;
    this.frameDatabase = frameDatabase;
    this.frameDirectConnectParameters = frameDirectConnectParameters;
    this.frameSearchResults = frameSearchResults;
    this.frameSkyParameters = frameSkyParameters;
    this.listAccSystems = listAccSystems;
    this.listDatabases = listDatabases;
    this.radioSearchAccSystemLocalNet = radioSearchAccSystemLocalNet;
    this.radioSearchAccSystemQRCode = radioSearchAccSystemQRCode;
    this.radioSearchAccSystemSky = radioSearchAccSystemSky;
    this.textConnectResult = textConnectResult;
    this.textResultDescr = textResultDescr;
  }
}
