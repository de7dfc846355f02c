/*
 * Runs a scanning tutorial: it opens the camera, sizes a portrait preview to the chosen frame
 * size, draws a scan guide and a faded ticket image over it, and passes each preview frame to the
 * native processimage call. onResume gets camera permission and calls creation, which picks the
 * preview size and focus mode in cameraParameters and adds the preview surface. The surface
 * callback then draws the guide and starts the preview after a short delay. Each result other than
 * "000" counts as one scan: processing pauses and a dialog shows until three scans end the
 * activity with RESULT_OK. onPause releases the camera and removes the overlays so the next resume
 * builds them again.
 */
package com.dorroza.quickkey.fragments.tutorial;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.scanning.CameraPreview;
import com.dorroza.quickkey.scanning.PaintRect;
import com.dorroza.quickkey.scanning.ScanGuideSizes;
import com.dorroza.quickkey.scanning.ScanTicketType;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class tutorialscan extends Activity {

    /**
     * Hidden in onCreate and never shown again by this class.
     */
    LinearLayout resultDialog;
    FrameLayout myCameraPreview;
    /**
     * Created anew on each creation call and removed from myCameraPreview in onPause, so only one
     * preview surface sits in the container at a time.
     */
    CameraPreview myCameraSurfaceView;
    private boolean inPreview = false;
    private final long startTime = 30 * 1000;
    private final long interval = 1 * 1000;
    /**
     * Scans still needed to finish. Each recognized frame lowers it by one, and the dialog it
     * triggers picks the message: 2 left shows intento1, 1 left shows intento2, 0 or fewer shows
     * intento3.
     */
    private int intentos = 3;
    /**
     * Counts every preview frame passed to processimage while isCameraPreview is true.
     */
    public int count = 0;
    /**
     * Chosen preview size in the camera's landscape orientation. resizeCameraPreview swaps width
     * and height because the display is turned 90 degrees.
     */
    int mFrameWidth=0;
    int mFrameHeight=0;
    Camera myCamera;
    /**
     * Null means the guide overlay must be built again. onPause sets it to null, and
     * generateTicketSurface does nothing while it is set.
     */
    PaintRect rect=null;
    ImageView ghostImage;
    /**
     * Gate for frame processing. creation sets it true, a recognized frame sets it false, and only
     * a dialog button sets it true again, so no frames are processed while a result dialog is
     * open.
     */
    boolean isCameraPreview=false;
    public ScanTicketType ticketType = ScanTicketType.TicketTypeNewFourDigitID30Questions;
    /**
     * Set by surfaceCreated so that only the first surfaceChanged after it schedules the preview
     * start.
     */
    private boolean isCameraOpening = false;
    boolean autofocusvideo;
    public TextView text;
    boolean tablet;
    private CountDownTimer countDownTimer;


    /**
     * Native recognizer from quickkey_lib. It takes the frame size, the raw preview bytes, a
     * caller-allocated width*height int buffer, and the ticket type code, and returns a result
     * string.
     */
    public native String processimage(int width, int height, byte[] yuv, int[] rgba, int ticketTypes);


    static {
        // Loaded once when the class is first used, so the native method is bound before any
        // preview frame arrives.
        System.loadLibrary("quickkey_lib");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_surface);

        // Swaps the action bar for a custom layout and sets the scan title. The intro dialog opens
        // at once, while onResume sets up the camera behind it.
        ActionBar action = getActionBar();
        resultDialog = (LinearLayout) findViewById(R.id.dialog_custom_relative);
        resultDialog.setVisibility(View.INVISIBLE);
        action.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        action.setCustomView(R.layout.action_bar_custom);
        TextView t = (TextView)findViewById(R.id.title_custom);
        t.setText(getResources().getString(R.string.title_scan));
        backButton();
        intro();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns null instead of throwing when the camera cannot be opened. Callers treat null as "no
     * camera" and show the notCamera toast.
     */
    private Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    public void backButton()
    {
        ImageView b = (ImageView)findViewById(R.id.back);
        // event of back button

        b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // The timer is cancelled only if it was ever created.
        if(countDownTimer!=null)
            countDownTimer.cancel();

        if(myCamera != null)
        {
            // Preview and frame callback stop before release, so no frame reaches processimage for
            // a released camera. Setting the field to null lets onResume open the camera again.
            myCamera.stopPreview();
            myCamera.setPreviewCallback(null);
            myCameraSurfaceView .getHolder().removeCallback(surfaceCallback);
            // creation adds a new surface on resume, so this one leaves its container.
            myCameraPreview.removeView(myCameraSurfaceView);
            myCamera.release();
            myCamera = null;


        }
        // The next surface draws the guide and ghost image again, so these ones go.
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_camera_surface);
        // Removing null views is allowed. Clearing rect makes generateTicketSurface draw the
        // overlays again for the next surface.
        layout.removeView(rect);
        layout.removeView(ghostImage);
        rect = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs setup only when no camera is held. On API 23 and newer without camera permission it
        // asks first, and setup continues in onRequestPermissionsResult.
        if( myCamera == null) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA}, Constants.PERMISSION_REQUEST_CAMERA);
                } else {
                    creation();

                }
            } else {
                creation();
            }
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On grant, the layout is set again before creation looks up its views. On denial or an
        // empty result, the tutorial closes.
        if (requestCode == Constants.PERMISSION_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setContentView(R.layout.camera_surface);

                creation();
            } else {
                finish();
            }
        }
    }

    /**
     * Fits the rotated preview inside the container without changing its aspect ratio, then
     * centers it. Example: a 1280x720 frame shows as 720 wide by 1280 tall. In a 1080x1700
     * container, fitting by height gives floor(1700/1280*720) = 956, which is at most 1080, so the
     * preview becomes 956x1700. If that width were larger than the container, the width would be
     * kept and the height scaled instead.
     */
    private void resizeCameraPreview()
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)myCameraPreview.getLayoutParams();
        int previewWidthPixels = mFrameHeight;
        int previewHeightPixels = mFrameWidth;
        int displayWidthPixels = myCameraPreview.getWidth();
        int displayHeightPixels = myCameraPreview.getHeight();
        if ((int)Math.floor(((float)displayHeightPixels / (float)previewHeightPixels) * previewWidthPixels) <= displayWidthPixels)
            displayWidthPixels = (int)Math.floor(((float)displayHeightPixels / (float)previewHeightPixels) * previewWidthPixels);
        else
            displayHeightPixels = (int)Math.floor(((float)displayWidthPixels / (float)previewWidthPixels) * previewHeightPixels);

        layoutParams.width = displayWidthPixels;
        layoutParams.height = displayHeightPixels;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        myCameraPreview.setLayoutParams(layoutParams);
    }

    /**
     * Builds the guide only after the preview has been resized, because ScanGuideSizes reads the
     * new layout size. The ghost image gets the same size as the guide, so the faded ticket lines
     * up with the frame.
     */
    private void generateTicketSurface()
    {
        if (rect == null)
        {
            resizeCameraPreview();

            // calculate rectangles
            int cameraPreviewWidth = myCameraPreview.getLayoutParams().width;
            int cameraPreviewHeight = myCameraPreview.getLayoutParams().height;
            ScanGuideSizes sizes = new ScanGuideSizes(cameraPreviewWidth, cameraPreviewHeight, mFrameHeight, mFrameWidth,ticketType);
            int guideWidth = sizes.getGuideWidth();
            int guideHeight = sizes.getGuideHeight();
            rect = new PaintRect(this,tablet,guideWidth,guideHeight);

            // paint the frame
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_camera_surface);
            layout.addView(rect);

            // paint the faded ticket image inside the guide
            int id = ghostImageResourceForTicket(ticketType);
            // A resource id of 0 means this ticket type has no ghost image, so only the guide
            // frame is drawn.
            if (id != 0)
            {
                ImageView backgroundImage = new ImageView(this);
                backgroundImage.setImageResource(id);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        guideWidth, guideHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                backgroundImage.setLayoutParams(params);
                backgroundImage.setAlpha(0.15F);
                layout.addView(backgroundImage);
                ghostImage = backgroundImage;
            }
        }
    }

    public void creation()
    {
        myCamera = getCameraInstance();
        // Camera parameters are set only when a camera opened. The tap listener is still added so
        // a tap without a camera shows the toast.
        tablet = getResources().getBoolean(R.bool.isTablet);

        // configure preview size and focus mode
        if (myCamera != null)
            cameraParameters();

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_camera_surface);
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (null != myCamera)
                {
                    // Each tap asks for one autofocus pass. The result is only logged.
                    myCamera.autoFocus(new Camera.AutoFocusCallback()
                    {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera)
                        {
                            if (success)
                            {
                                Log.d("Quickckey", "Focusing...successful.");
                            }
                            else
                            {
                                Log.d("Quickckey", "Focusing...failed.");
                            }

                        }
                    });
                }
                else
                {
                    notCamera();
                }
            }
        });

        if(myCamera != null)
        {
            isCameraPreview = true;

            myCameraSurfaceView = new CameraPreview (this);
            myCameraSurfaceView.getHolder().addCallback(surfaceCallback);

            myCameraPreview = (FrameLayout) findViewById(R.id.surface_camera);

            myCamera.setPreviewCallback(new Camera.PreviewCallback() {
                //calls processimage function from quickkey_lib
                @Override
                public void onPreviewFrame(byte[] frameData, Camera camera) {

                    // Frames are dropped while a result dialog is open, so one ticket is not
                    // counted many times.
                    if(isCameraPreview == false)
                    {
                        return;
                    }

                    count ++;

                    // A new output buffer is made for each frame, sized to the chosen preview
                    // resolution.
                    int[] rgba = new int[mFrameWidth * mFrameHeight];
                    long t0 = System.currentTimeMillis();
                    String result;
                    if(tablet)
                    {
                        result = processimage(mFrameWidth, mFrameHeight, frameData, rgba, ticketType.value);
                    }
                    else
                    {
                        result = processimage(mFrameWidth, mFrameHeight, frameData, rgba, ticketType.value);

                    }
                    // Any result other than "000" counts as a scan: processing pauses first, then
                    // the counter drops and the matching dialog opens.
                    if(!result.equals("000"))
                    {
                        isCameraPreview = false;
                        intentos--;
                        if(intentos == 2){
                            intento1();
                        }
                        else if(intentos ==1) {
                            intento2();
                        }
                        else if(intentos <=0){
                            intento3();
                        }

                    }


                    long t1 = System.currentTimeMillis();
                    Log.i("TEST", "the task has taken " + (t1 - t0) + " milliseconds "  + result);
                }
            });

            // Adding the view creates its surface, which starts the callback below.
            myCameraPreview.addView(myCameraSurfaceView);

        }
        else
        {
            notCamera();
        }

    }

    // draws the scan guide when the surface appears and starts the preview shortly after
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            generateTicketSurface();
            isCameraOpening = true;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            if (isCameraOpening)
            {
                isCameraOpening = false;

                Handler myHandler = new Handler(getMainLooper());
                myHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (myCamera != null) {
                            // the preview is shown on the surface, turned upright like ScanningCamera1's
                            try {
                                myCamera.setPreviewDisplay(myCameraSurfaceView.getHolder());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            myCamera.setDisplayOrientation(90);
                            myCamera.startPreview();
                        }
                    }
                }, 800);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder){}
    };


    /**
     * Maps 1 to 4 to ticket types, and any other value to TicketTypeFourDigitIDBaseTen. The new
     * type is used by the next processimage call and the next guide that is drawn.
     */
    public void selectType(int paramType)
    {
        switch (paramType)
        {
            case 1 :
                ticketType = ScanTicketType.TicketTypeFourDigitIDBaseTen;
                break;
            case 2:
                ticketType = ScanTicketType.TicketTypeNewFourDigitID10Questions;
                break;
            case 3:
                ticketType = ScanTicketType.TicketTypeNewFourDigitID30Questions;
                break;
            case 4:
                ticketType = ScanTicketType.TicketTypeNewFourDigitID60Questions;
                break;
            default:
                ticketType = ScanTicketType.TicketTypeFourDigitIDBaseTen;
                break;
        }
    }

    /**
     * Expects at least one supported preview size, since the largest one is the default.
     */
    private void cameraParameters()
    {
        Camera.Parameters parameters = myCamera.getParameters();
        List<Camera.Size> listOfVideoSize = parameters.getSupportedPreviewSizes();
        // largest preview size first
        Collections.sort(listOfVideoSize, new Comparator<Camera.Size>()
        {
            @Override
            public int compare(Camera.Size one, Camera.Size other)
            {
                return other.width * other.height - one.width * one.height;
            }
        } );
        mFrameWidth = listOfVideoSize.get(0).width;
        mFrameHeight = listOfVideoSize.get(0).height;
        int previewArea = 0;

        // pick the smallest 16:9 size between 1200 and 2000 wide, or 800x480 if none matched yet
        for(int i=0; i< listOfVideoSize.size(); i++)
        {

            // Takes a 16:9 size only when its height equals round(width/16*9), for example 1280
            // gives 720. Because the list runs from largest to smallest, later matches are smaller
            // and replace earlier ones. Every qualifying size covers at least 1200x675, so it
            // sorts before 800x480, which is then taken only if no 16:9 size matched. If neither
            // matches, the largest size stays.
            if ((listOfVideoSize.get(i).width >= 1200 && listOfVideoSize.get(i).width <= 2000 && Math.round((double)listOfVideoSize.get(i).width /16 * 9) == listOfVideoSize.get(i).height)
             || (listOfVideoSize.get(i).width == 800 && listOfVideoSize.get(i).height == 480 && previewArea == 0))
            {
                if(previewArea == 0 || (previewArea > (listOfVideoSize.get(i).width *listOfVideoSize.get(i).height )))
                {
                     previewArea = (listOfVideoSize.get(i).width *listOfVideoSize.get(i).height );
                     mFrameWidth = listOfVideoSize.get(i).width;
                     mFrameHeight = listOfVideoSize.get(i).height;
                }
            }
        }
        Log.i("Camera Resolution", "Width: " + mFrameWidth + " Height: " + mFrameHeight);
        parameters.setPreviewSize(mFrameWidth, mFrameHeight);

        List<String> FocusModes = parameters.getSupportedFocusModes();
        // Auto focus is chosen when supported, but fixed focus replaces it when the camera
        // supports that too. autofocusvideo is only updated when auto focus is supported.
        if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
        {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            {
                autofocusvideo = true;
            }
            else
            {
                autofocusvideo = false;
            }
        }
        if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED))
        {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        }

        Log.i("Preview", "" + parameters.getPreviewSize().toString());
        Log.i("Preview", "" +parameters.getFocusMode());

        myCamera.setParameters(parameters);
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way to resume scanning. It sets
     * intentos to the same value the decrement produced.
     */
    public void intento1(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.QKeyAlertDialogStyle);
        alertDialogBuilder.setTitle("1 of 3 Sucessful Scans!");
        alertDialogBuilder.setMessage("Great job!\n"
                + "Lune up the Quick Ticket to scan again!");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Scan Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCameraPreview = true;
                intentos = 2;

                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }
    /**
     * Same as intento1, with one scan left.
     */
    public void intento2(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.QKeyAlertDialogStyle);
        alertDialogBuilder.setTitle("2 of 3 Sucessful Scans!");
        alertDialogBuilder.setMessage("Nice work!\n"
                + "One more time and you're done!");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Scan Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              isCameraPreview = true;
              intentos = 1;
              dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }
    /**
     * Ends the tutorial with RESULT_OK and an empty intent. Frame processing stays paused until
     * the activity closes.
     */
    public void intento3(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.QKeyAlertDialogStyle);
        alertDialogBuilder.setTitle("Well Done!");
        alertDialogBuilder.setMessage("You're a natural!\n"
                + "And you're ready to go!");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Finish", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Shown from onCreate. Dismissing it only closes the dialog and does not start or stop
     * scanning.
     */
    public void intro(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.QKeyAlertDialogStyle);
        alertDialogBuilder.setTitle("Scanning is Automatic");
        alertDialogBuilder.setMessage("Aim your camera at the Quick Ticket.\n"
                + "The bottom indicator bar will turn green when the ticket is properly aligned in the viewfinder.");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Tab to continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    public void notCamera()
    {

        QuickKeyApp.showToast(this, R.string.toast_no_camera, Toast.LENGTH_SHORT);
    }

    /**
     * Returns 0 for any ticket type not listed, which tells generateTicketSurface to skip the
     * ghost image.
     */
    public int ghostImageResourceForTicket(ScanTicketType ticketType)
    {
        switch (ticketType)
        {
            case TicketTypeNewFourDigitID10Questions :
                return R.drawable.new_10question_ghost;
            case TicketTypeNewFourDigitID30Questions :
                return R.drawable.new_30question_ghost;
            case TicketTypeNewFourDigitID60Questions :
                return R.drawable.new_60question_ghost;
            case TicketTypeFourDigitIDBaseTen :
                return R.drawable.old_30question_ghost;
            default :
                return 0;
        }
    }
}
