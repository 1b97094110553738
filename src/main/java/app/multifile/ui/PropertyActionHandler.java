/*
 * Handles taps on property rows according to the kind given at construction: kind 0 opens a crop
 * dialog and any other kind opens an output format chooser. The crop dialog is built on the host
 * controller's activity but seeded from the crop settings of the owner screen's controller, read
 * through optionsHolder.value as ResizeOptions. Its pixel, margin and ratio tabs are first filled
 * with defaults, then overwritten from whichever crop type is current, and the matching tab is
 * shown. CropResultHandler is handed to ShowListener together with the dialog state, and the
 * dialog is shown only after all tabs are filled.
 */
package app.multifile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelnolin.photoresizerhd.R;

import crop.CropSettings;
import crop.MarginsCrop;
import crop.MinValueFilter;
import crop.PixelCrop;
import crop.RatioCrop;
import common.SelectableHolder;
import dialogs.DialogButtonListener;
import dialogs.DialogState;
import settings.FolderSettings;
import app.editor.DialogClickHandler;
import app.editor.ShowListener;
import positions.PositionNames;
import spinners.PositionSelectedListener;
import themes.ThemeResolver;

public final class PropertyActionHandler implements ItemClickListener {
    public PropertyActionHandler(SettingsScreen parent, BatchController controller, PropertyAdapter propertyAdapter, int type) {
        this.kind = type;
        this.owner = parent;
        this.host = controller;
        this.adapter = propertyAdapter;
    }

    /**
     * Picks the branch in onItemClick: 0 is the crop dialog and every other value is the format
     * chooser.
     */
    public final int kind;
    /**
     * Controller whose activity hosts the crop dialog and that is stored as the DialogState owner.
     */
    public final BatchController host;
    /**
     * Screen whose controller supplies the chooser's context and the current crop settings.
     */
    public final SettingsScreen owner;
    /**
     * Passed to CropResultHandler along with the tapped row and its view.
     */
    public final PropertyAdapter adapter;

    @Override
    public final void onItemClick(PropertyItem item, View anchorView) {
        int state = this.kind;
        SettingsScreen ownerRef = this.owner;
        // Kind 0 is the only explicit case; the default branch is listed first but catches every
        // other kind.
        switch (state) {
            default:
                // Output format chooser
                TextValueProperty outputItem = (TextValueProperty) item;
                // The index picked in the list is passed through DialogClickHandler kind 2 to this
                // callback, which also holds the row to update.
                SelectableHolder formatSelectListener = new SelectableHolder(this, 21, outputItem);
                // The chooser uses the owner's controller activity, while the crop dialog below
                // uses host's activity.
                Context dialogContext = ownerRef.controller.activity;
                AlertDialog.Builder chooseDialog = new AlertDialog.Builder(dialogContext);
                // The title is the output_format string with a colon appended.
                String titleLabel = dialogContext.getResources().getString(R.string.output_format) + ":";
                chooseDialog.setTitle(titleLabel);
                String[] modes = (String[]) dialogContext.getResources().getStringArray(R.array.outputFormatModes);
                // A list set through setItems closes the dialog when an entry is picked, so the
                // chooser needs no buttons.
                chooseDialog.setItems(modes, new DialogClickHandler(2, formatSelectListener));
                AlertDialog dialogInstance = chooseDialog.create();
                dialogInstance.show();
                break;
            case 0:
                // Crop settings dialog with pixel, margin and ratio tabs
                SettingCheckProperty cropProperty = (SettingCheckProperty) item;
                // Carries the style, the owning controller and the built dialog, and is handed to
                // ShowListener.
                DialogState _stateHolder = new DialogState();
                // This starting style is replaced by the ThemeResolver result once the builder
                // exists.
                int styleId = 10000;
                _stateHolder.style = styleId;
                BatchController controllerInstance = this.host;
                _stateHolder.owner = controllerInstance;
                BatchController resizeCtrl = ownerRef.controller;
                FolderSettings resizeState = resizeCtrl.optionsHolder;
                // Assumes optionsHolder.value holds ResizeOptions. If cropper is null, no
                // instanceof test matches, so the pixel tab opens with every field at its default.
                ResizeOptions resizeOpts = (ResizeOptions) resizeState.value;
                CropSettings cropSettings = resizeOpts.cropper;

                // Built before the dialog so that it can be given to ShowListener; it receives the
                // tapped row, its view and the adapter.
                CropResultHandler cropCallback = new CropResultHandler(this, cropProperty, anchorView, this.adapter);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((Context) controllerInstance.activity);
                styleId = ThemeResolver.getDialogTheme(controllerInstance.activity);
                _stateHolder.style = styleId;
                LayoutInflater inflaterSrc = (LayoutInflater) controllerInstance.activity.getLayoutInflater();
                Resources resSrc = controllerInstance.activity.getResources();

                // Inflated with no parent; every tab frame, spinner and edit field below is looked
                // up inside this view.
                View cropView = inflaterSrc.inflate(R.layout.custom_multi_crop_view, null);
                String cropTitle = resSrc.getString(R.string.crop);
                dialogBuilder.setTitle(cropTitle);

                TabHost tabHost = (TabHost) cropView.findViewById(R.id.tabHost1);
                // setup() has to run before any tab is added, because this TabHost is found by id
                // and not hosted by a TabActivity.
                tabHost.setup();
                // The order in which tabs are added fixes the indexes used by setCurrentTab: 0 is
                // pixels, 1 is margins, 2 is ratio.
                TabHost.TabSpec pxSpec = tabHost.newTabSpec("px");
                String pxLabel = resSrc.getString(R.string.px);
                pxSpec.setIndicator(pxLabel);
                int pxFrameId = R.id.custom_multi_crop_px;
                pxSpec.setContent(pxFrameId);
                tabHost.addTab(pxSpec);

                TabHost.TabSpec offsetSpec = tabHost.newTabSpec("off");
                String marginLabel = resSrc.getString(R.string.margins);
                offsetSpec.setIndicator(marginLabel);
                int offsetFrameId = R.id.custom_multi_crop_off;
                offsetSpec.setContent(offsetFrameId);
                tabHost.addTab(offsetSpec);

                TabHost.TabSpec ratioSpec = tabHost.newTabSpec("ratio");
                String ratioLabel = resSrc.getString(R.string.ratio);
                ratioSpec.setIndicator(ratioLabel);
                int ratioFrameId = R.id.custom_multi_crop_ratio;
                ratioSpec.setContent(ratioFrameId);
                tabHost.addTab(ratioSpec);

                // Opens on the tab that matches the current crop type; a PixelCrop or no crop at
                // all falls through to tab 0.
                boolean isMargins = cropSettings instanceof MarginsCrop;
                if (isMargins) {
                    tabHost.setCurrentTab(1);
                } else if (cropSettings instanceof RatioCrop) {
                    tabHost.setCurrentTab(2);
                } else {
                    tabHost.setCurrentTab(0);
                }

                dialogBuilder.setView(cropView);
                int okLabel = R.string.ok;
                DialogButtonListener okListener = new DialogButtonListener();
                dialogBuilder.setPositiveButton(okLabel, okListener);
                int cancelLabel = R.string.cancel;
                dialogBuilder.setNegativeButton(cancelLabel, new DialogButtonListener());
                int skipLabel = R.string.dont_crop;
                dialogBuilder.setNeutralButton(skipLabel, new DialogButtonListener());

                // Stored in the state holder so that ShowListener and the final show() work on the
                // same dialog instance.
                AlertDialog dialogWindow = (AlertDialog) dialogBuilder.create();
                _stateHolder.dialog = dialogWindow;

                ShowListener showListener = new ShowListener(_stateHolder, 3, cropCallback);
                // Registered before show() runs, so the listener is in place when the dialog first
                // appears.
                dialogWindow.setOnShowListener(showListener);

                View pxPanel = cropView.findViewById(R.id.custom_multi_crop_px);
                Spinner pxPosSpinner = (Spinner) pxPanel.findViewById(R.id.spinnerPosPx);
                int layoutId = R.array.cropPxPos_entries;
                // The entries shown come from cropPxPos_entries, while the stored values are read
                // from cropPxPos_values further down. The two arrays must match index for index.
                ArrayAdapter<?> genericPosAdapter = ArrayAdapter.createFromResource((Context) controllerInstance.activity, (int) layoutId, (int) android.R.layout.simple_spinner_item);
                layoutId = android.R.layout.simple_spinner_dropdown_item;
                ((ArrayAdapter) genericPosAdapter).setDropDownViewResource(layoutId);
                // PositionSelectedListener kind 1 receives the whole pixel panel, not just the
                // spinner.
                PositionSelectedListener pxAligner = new PositionSelectedListener(1, pxPanel);
                pxPosSpinner.setAdapter(genericPosAdapter);
                pxPosSpinner.setOnItemSelectedListener(pxAligner);
                TextView pxInfo = (TextView) pxPanel.findViewById(R.id.textViewInfo);
                pxInfo.setText("");

                TextView cropPxX = (EditText) pxPanel.findViewById(R.id.editCropPxX);
                // Each pixel field gets its own MinValueFilter(0) and starts at "0", so the tab
                // still shows usable defaults when the current crop is not a PixelCrop.
                InputFilter pxFilter = new MinValueFilter(0);
                cropPxX.setFilters(new InputFilter[]{pxFilter});
                cropPxX.setText("0");

                TextView cropPxY = (EditText) pxPanel.findViewById(R.id.editCropPxY);
                InputFilter filterY = new MinValueFilter(0);
                cropPxY.setFilters(new InputFilter[]{filterY});
                cropPxY.setText("0");

                TextView cropPxW = (EditText) pxPanel.findViewById(R.id.editCropPxW);
                InputFilter filterW = new MinValueFilter(0);
                cropPxW.setFilters(new InputFilter[]{filterW});
                cropPxW.setText("0");

                TextView cropPxH = (EditText) pxPanel.findViewById(R.id.editCropPxH);
                InputFilter filterH = new MinValueFilter(0);
                cropPxH.setFilters(new InputFilter[]{filterH});
                cropPxH.setText("0");

                // Only a PixelCrop overwrites the defaults with its x, y, width and height.
                boolean isPixels = cropSettings instanceof PixelCrop;
                if (isPixels) {
                    PixelCrop existing = (PixelCrop) cropSettings;
                    String valX = Integer.toString(existing.x);
                    cropPxX.setText(valX);
                    String valY = Integer.toString(existing.y);
                    cropPxY.setText(valY);
                    String valW = Integer.toString(existing.width);
                    cropPxW.setText(valW);
                    String valH = Integer.toString(existing.height);
                    cropPxH.setText(valH);

                    String[] pxValues = cropView.getResources().getStringArray(R.array.cropPxPos_values);
                    int startIdx = 0;
                    // Index 0 stays selected when no entry in cropPxPos_values matches.
                    pxPosSpinner.setSelection(startIdx);

                    int idx = startIdx;

                    // Linear search for the entry equal to PositionNames.pixelValue of the stored
                    // position. For example, a match on the third entry selects idx 2 and ends the
                    // loop.
                    while (idx < pxValues.length) {
                        String anchor = PositionNames.pixelValue(existing.position);
                        String candidate = pxValues[idx];
                        boolean match = anchor.equals(candidate);
                        if (match) {
                            pxPosSpinner.setSelection(idx);
                            break;
                        }
                        idx++;
                    }
                }

                View marginsPanel = cropView.findViewById(R.id.custom_multi_crop_off);
                TextView marginsInfo = (TextView) marginsPanel.findViewById(R.id.textViewInfo);
                // The margins tab has its own textViewInfo inside marginsPanel, cleared here like
                // the pixel one.
                marginsInfo.setText("");

                TextView marginLeft = (EditText) marginsPanel.findViewById(R.id.editTextLeft);
                // Each margin field starts at "0" with a MinValueFilter(0), the same as the pixel
                // fields.
                InputFilter leftFilter = new MinValueFilter(0);
                marginLeft.setFilters(new InputFilter[]{leftFilter});
                marginLeft.setText("0");

                TextView marginRight = (EditText) marginsPanel.findViewById(R.id.editTextRight);
                InputFilter rightFilter = new MinValueFilter(0);
                marginRight.setFilters(new InputFilter[]{rightFilter});
                marginRight.setText("0");

                TextView marginTop = (EditText) marginsPanel.findViewById(R.id.editTextTop);
                InputFilter topFilter = new MinValueFilter(0);
                marginTop.setFilters(new InputFilter[]{topFilter});
                marginTop.setText("0");

                TextView marginBottom = (EditText) marginsPanel.findViewById(R.id.editTextBottom);
                InputFilter bottomFilter = new MinValueFilter(0);
                marginBottom.setFilters(new InputFilter[]{bottomFilter});
                marginBottom.setText("0");

                // Reuses the isMargins result that was computed for the tab choice.
                if (isMargins) {
                    MarginsCrop marginsSrc = (MarginsCrop) cropSettings;
                    String lVal = Integer.toString(marginsSrc.left);
                    marginLeft.setText(lVal);
                    String rVal = Integer.toString(marginsSrc.right);
                    marginRight.setText(rVal);
                    String tVal = Integer.toString(marginsSrc.top);
                    marginTop.setText(tVal);
                    String bVal = Integer.toString(marginsSrc.bottom);
                    marginBottom.setText(bVal);
                }

                View ratioPanel = cropView.findViewById(R.id.custom_multi_crop_ratio);
                Spinner ratioPosSpinner = (Spinner) ratioPanel.findViewById(R.id.spinnerPosRatio);
                int ratioLayout = R.array.cropRatioPos_entries;
                // Uses the same entries and values pairing as the pixel spinner, with
                // cropRatioPos_entries and cropRatioPos_values.
                ArrayAdapter<?> ratioBaseAdapter = ArrayAdapter.createFromResource((Context) controllerInstance.activity, (int) ratioLayout, (int) android.R.layout.simple_spinner_item);
                int dropDownId = android.R.layout.simple_spinner_dropdown_item;
                ((ArrayAdapter) ratioBaseAdapter).setDropDownViewResource(dropDownId);
                ratioPosSpinner.setAdapter(ratioBaseAdapter);

                TextView editRatioW = (EditText) ratioPanel.findViewById(R.id.editW);
                // Ratio fields start at "1" and use MinValueFilter(1), unlike the zero-based pixel
                // and margin fields.
                InputFilter wFilter = new MinValueFilter(1);
                editRatioW.setFilters(new InputFilter[]{wFilter});
                editRatioW.setText("1");

                TextView editRatioH = (EditText) ratioPanel.findViewById(R.id.editH);
                InputFilter hFilter = new MinValueFilter(1);
                editRatioH.setFilters(new InputFilter[]{hFilter});
                editRatioH.setText("1");

                boolean isRatio = cropSettings instanceof RatioCrop;
                if (isRatio) {
                    RatioCrop ratioSrc = (RatioCrop) cropSettings;
                    String rW = Integer.toString(ratioSrc.width);
                    editRatioW.setText(rW);
                    String rH = Integer.toString(ratioSrc.height);
                    editRatioH.setText(rH);

                    String[] ratioValues = cropView.getResources().getStringArray(R.array.cropRatioPos_values);
                    int ratioStart = 0;
                    // Index 0 stays selected when no ratio value matches.
                    ratioPosSpinner.setSelection(ratioStart);

                    int rIdx = ratioStart;

                    // Same search as the pixel spinner, but matched against
                    // PositionNames.ratioValue of the stored position.
                    while (rIdx < ratioValues.length) {
                        String ratioAnchor = PositionNames.ratioValue(ratioSrc.position);
                        String ratioCandidate = ratioValues[rIdx];
                        boolean hit = ratioAnchor.equals(ratioCandidate);
                        if (hit) {
                            ratioPosSpinner.setSelection(rIdx);
                            break;
                        }
                        rIdx++;
                    }
                }

                // Shown last, after every tab has been filled from the settings.
                Dialog showDialog = _stateHolder.dialog;
                ((AlertDialog) showDialog).show();
        }
    }
}
