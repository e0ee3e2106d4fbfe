/*
 * Keeps every user interface text as a public static field that is a one-element String array, and
 * loadStrings fills all of those slots with English text in one pass. Only the array reference is
 * final, so index 0 can be written at run time, and any code that holds one of these arrays sees
 * the new text without reading the field again. Until loadStrings has run, each slot holds Java's
 * default null, so the method must run before any text is shown. Many texts carry a literal %x%
 * marker, which nothing here replaces, or a leading or trailing space that lands at the join when
 * the text is placed next to another string. Two tables add a second array dimension indexed by a
 * number.
 */
package unnamed;

/**
 * Holds the user interface texts. Each text sits in a one-element array; loadStrings fills them
 * with the English texts.
 */
public final class UiStrings
{

    /**
     * Load strings.
     */
    public static void loadStrings()
    {
        // Each assignment writes index 0 of an array that already exists, because static field
        // initializers run when the class is initialised, before any static method can be called.
        // So the field declarations can sit after this method without harm. A second call writes
        // the same texts again rather than piling them up. The two slots that use += are each
        // reset by a plain assignment just before.
        languageEnglish[0] = "English";
        languageLabel[0] = "Language";
        addFavouriteLabel[0] = "Add to favourites";
        sendFavouriteMessage[0] = "Send favourite message";
        addMessage[0] = "Add message";
        messageAddedNotice[0] = "Message has been added";
        // connectLabel and workOfflineLabel name the two start choices that mainMenuHelp, set near
        // the end of this method, explains in prose. If either label's wording changes, the help
        // text still quotes the old words unless it is edited too.
        connectLabel[0] = "Connect";
        workOfflineLabel[0] = "Work offline";

        exitLabel[0] = "Exit";
        // This text is a yes/no question. The answer words live separately in yesLabel and
        // noLabel, set further down.
        exitConfirmation[0] = "Are you sure you want to Exit?";
        logfileLabel[0] = "Logfile";
        // The two literals form one text, and the \n starts a new line so the advice sits below
        // the short "Connecting...." line.
        connectingNotice[0] = "Connecting....\nIf this message does not disappear within 2 minutes, NavFunPro may " +
                              "have problems accessing the internet. In that case consult www.mapapp.example/internet.php";
        registerNewEmail[0] = "register new Email";
        closeSession[0] = "Close session";
        inviteLabel[0] = "Invite";
        sendMessageLabel[0] = "Send message";
        sendMessageHint[0] = "See the menu for sending messages...";
        sendLabel[0] = "Send!";
        emoticonsLabel[0] = "Emoticons";
        cancelLabel[0] = "Cancel";
        messageHint[0] = "Message...";
        iSayPrefix[0] = "I say: ";
        deleteBuddyLabel[0] = "Delete buddy";
        addBuddyLabel[0] = "Add buddy";
        // The trailing space lets a name be appended directly: "Delete " + "waypoint" reads
        // "Delete waypoint".
        deletePrefix[0] = "Delete ";
        deleteAllLabel[0] = "Delete All";
        buddyEmailPrompt[0] = "Input email address of new buddy";
        // The text starts with a space and is meant to follow a name. "buddy" + " is offline."
        // gives "buddy is offline."
        offlineSuffix[0] = " is offline.";
        chatSessionFailed[0] = "Creating new chat-session failed";
        // errorPrefix and loginErrorPrefix both end in ": ", so the detail text appended after
        // them is separated by one space.
        errorPrefix[0] = "Error: ";
        loginErrorPrefix[0] = "Login error: ";
        addPhotoLabel[0] = "Add photo";
        subjectLabel[0] = "Subject";
        bodyLabel[0] = "Body";
        noLabel[0] = "No";
        yesLabel[0] = "Yes";
        selectLabel[0] = "Select";
        inviteFailed[0] = "Invitation failed";
        addBuddyFailedLabel[0] = "Adding new buddy failed";
        // Ends with ": " so the address being added can follow directly on the same line.
        addingBuddyPrefix[0] = "Adding new buddy: ";
        newBuddiesFound[0] = "New buddies found";
        startingSession[0] = "Starting new session";
        // The leading space and the brackets make this read as an aside after another text.
        // startingSession + sessionReplacedWarning gives "Starting new session (Current chat
        // session will be closed)".
        sessionReplacedWarning[0] = " (Current chat session will be closed)";
        connectionLostNotice[0] = "Connection with server lost. Try again later.";
        backLabel[0] = "Back";
        // Like the other prefixes here, it ends with ": " and carries no %x% marker, so the rest
        // of the text is concatenated after it.
        advertisementPrefix[0] = "Advertisement: ";
        okLabel[0] = "Ok";
        warningTitle[0] = "Warning";
        waitingChatSession[0] = "Waiting for new chat-session";
        waitingInvitation[0] = "Waiting for invitation";

        // speedCamCreditNotice must be assigned before the next statement reads it. If the two
        // were swapped, the concatenation would read a null slot, and Java would insert the four
        // letters null into speedCamConnectingNotice.
        speedCamCreditNotice[0] =
            "Speed-cam alarms are powered by FoxyTag. More info see http://www.foxytag.com";

        // Built from the credit notice's current value at this moment, not linked to it. A later
        // change to speedCamCreditNotice[0] does not alter this text unless loadStrings runs
        // again.
        speedCamConnectingNotice[0] = "Connecting to the speed-cam database...\n\n" + speedCamCreditNotice[0];


        helpLabel[0] = "Help";

        // mapKeysHelp is built in two steps, and this plain assignment comes first. It discards
        // any earlier value, so the += below appends to this fresh text even when loadStrings is
        // called more than once. The leading \n leaves a blank line before the help body.
        mapKeysHelp[0] =
            "\nTouch-screen phones: Drag the map and use buttons at the side.\n" +
            "Other mobiles: Use the following keys:\n\n" +
            "1: Zoom in\n" +
            "7: Zoom out\n" +
            "2: Turn on/off dashboard\n" +
            "3: Go to next screens like: Waypoints, Altitude screen, Chatting\n" +
            "9: Go to previous screen\n";

        // Appends one more paragraph to the key list assigned just above. Because that assignment
        // reset the slot, the result always holds the list followed by this single paragraph.
        mapKeysHelp[0] += "\nSpeed camera detection can be turned on via the menu.\n";

        mapNetworkError[0] = "Cannot retrieve a google map, because of network problems.";
        infoUnavailable[0] = "Info not available.";
        retrievingInfo[0] = "Retrieving info";
        // Holds the same opening words as retrievingInfo with a key tip added, so either one can
        // be shown for the same wait.
        retrievingInfoTip[0] = "Retrieving info. Tip: Use '2' to swap between directions and compass.";

        // Each of the four texts keeps %x% where a count goes, one text per time unit. loadStrings
        // does not substitute the marker. Replacing %x% with 3 in lastUpdateHours would give "Last
        // update 3 hours ago".
        lastUpdateDays[0] = "Last update %x% days ago";
        lastUpdateHours[0] = "Last update %x% hours ago";
        lastUpdateMinutes[0] = "Last update %x% minutes ago";
        lastUpdateSeconds[0] = "Last update %x% seconds ago";


        settingsLabel[0] = "Settings";
        // selectLocationDevice is a heading, and the next three texts read as the choices under
        // it: none, the phone's built-in location support, or an external bluetooth receiver.
        selectLocationDevice[0] = "Select location device";
        noLocationDevice[0] = "No location device";
        defaultLocationDevice[0] = "Default location device (JSR-179)";
        externalBluetoothDevice[0] = "External bluetooth device";

        // These three texts read as a location-sharing option and two ways of handling a received
        // location. doNotNotifyOption quotes the wording of mapsLabel and whereIsBuddyLabel, so
        // renaming those labels leaves the quote behind.
        receiveLocationOption[0] = "Receive location from buddies";
        notifyLocationOption[0] = "Notify me when I receive a location from a buddy";
        doNotNotifyOption[0] = "Do not notify. I check myself using 'Maps!' or 'Where is buddy'.";
        whereIsBuddyLabel[0] = "Where is buddy?";
        mapsLabel[0] = "Maps!";
        loadingResources[0] = "Loading resources";
        whereAmILabel[0] = "Where am I?";
        locationSignalLost[0] = "Location signal lost";


        bluetoothGpsLabel[0] = "Bluetooth GPS";
        // The help mentions cancel and search, and the words for those buttons are stored in
        // cancelLabel and searchLabel. All three texts should be changed together.
        bluetoothGpsHelp[0] = "Select cancel if NavFunPro is working well with your GPS device, else turn on your bluetooth GPS and select search.";
        searchingLabel[0] = "Searching";
        foundDevices[0] = "Found devices";
        selectYourDevice[0] = "Select your device";
        // The trailing space lets a device name follow directly after "Checking device".
        checkingDevicePrefix[0] = "Checking device ";
        deviceNotGpsCompatible[0] = "Device is not GPS compatible";
        bluetoothConnectionLost[0] = "Connection with Bluetooth device lost";
        searchLabel[0] = "Search";
        searchBluetoothGps[0] = "Search for bluetooth GPS device";
        noDevicesFound[0] = "No devices found";

        notAvailableLabel[0] = "not available";
        loadingLabel[0] = "loading...";
        savingSettingsMessage[0] = "Saving settings and maps";

        trackMeLabel[0] = "Track me";
        disableTrackMe[0] = "Disable track me";

        trackModeLabel[0] = "track mode";
        mapTypeLabel[0] = "Map type";
        // These four map type names are separate slots with no index linking them. Any order shown
        // to the user comes from wherever they are read, not from this method.
        mapTypeGoogleMaps[0] = "Google Maps";
        mapTypeGoogleEarth[0] = "Google Earth";
        mapTypeGoogleTerrain[0] = "Google Terrain";
        mapTypeRaster[0] = "Raster";


        networkLabel[0] = "network";
        msnService[0] = "MSN (Windows Live Messenger)";
        yahooService[0] = "Yahoo! Messenger";
        emailAddressLabel[0] = "Email address";

        // The password hint states that an empty password means no online tracking. This method
        // only stores that wording; it does not enforce it.
        passwordLabel[0] =
            "password (choose your own password, leave empty if yo do not want to do online tracking)";
        // pincodeLabel is also built in two steps. The first literal ends in ". " so the sentence
        // appended by += starts after a space. Because this line reassigns the slot first,
        // repeated calls never double the added sentence.
        pincodeLabel[0] =
            "pincode (only buddies that know your pincode can see you). ";
        pincodeLabel[0] += "Works only with a valid license key.";
        nicknameLabel[0] = "Nickname";


        flushCacheLabel[0] = "Flush Cache";
        flushCacheConfirm[0] = "Flush Cache?";

        // The five "Select recent" texts differ only in their last word, one for each kind of
        // input whose earlier values can be picked again.
        selectRecentText[0] = "Select recent text";
        selectRecentBody[0] = "Select recent body";
        selectRecentTo[0] = "Select recent to";
        selectRecentBusiness[0] = "Select recent business";
        selectRecentAddress[0] = "Select recent address";

        findLabel[0] = "Find";
        findBusinessLabel[0] = "Find business";
        nearbyWikipediaLabel[0] = "Nearby wikipedia";
        nearbyWeatherLabel[0] = "Nearby weather";
        findAddressLabel[0] = "Find address";
        findReverseAddressLabel[0] = "Find reverse address";
        // Both hints show an example value in brackets after the field name. They are plain text
        // here; nothing checks input against them.
        addressExampleHint[0] = "Address (example: 701 First Street,Sunnyvale,CA)";
        businessExampleHint[0] = "Business (example: Dentist)";
        // Metric and imperial texts come in pairs: radiusKmLabel with radiusMiLabel,
        // kilometresLabel with milesLabel, kmUnit with miUnit, speedKmhUnit with speedMphUnit,
        // altMetresLabel with altFeetLabel, and further down distanceMetresLabel with
        // distanceFeetLabel. A new unit text usually needs its partner in the other system.
        radiusKmLabel[0] = "Radius (km)";
        radiusMiLabel[0] = "Radius (mi)";
        kilometresLabel[0] = "Kilometres (km)";
        kmUnit[0] = "km";
        speedKmhUnit[0] = "km/h";
        speedMphUnit[0] = "mi/h";
        milesLabel[0] = "Miles (mi)";
        miUnit[0] = "mi";
        // unitChoiceLabel names the km/mi choice, and kilometresLabel and milesLabel hold the two
        // options.
        unitChoiceLabel[0] = "Unit (km/mi)";
        altMetresLabel[0] = "Alt (m):";
        altFeetLabel[0] = "Alt (ft):";

        // The four prefixes after this hint end with ": " or a space, so a value can be appended
        // directly, for example "Phone: " followed by a number.
        selectOkForDetails[0] = "Select ok-button for more details.";
        addressPrefix[0] = "Address: ";
        phonePrefix[0] = "Phone: ";
        // The range 1..5 is written into the text itself; no value is checked against it here.
        ratingPrefix[0] = "Rating (1..5): ";
        lastReviewPrefix[0] = "Last Review: ";
        dialLabel[0] = "Dial";
        fromLabel[0] = "From";

        // Every error text in this group keeps %x% where the offending value goes. For example,
        // replacing %x% in invalidEmailError with "abc" gives "abc is not a valid Email address".
        // alreadyExistsEmailError and nicknameExistsError hold the same English words but are
        // separate slots, so editing one leaves the other unchanged.
        invalidEmailError[0] = "%x% is not a valid Email address";
        alreadyExistsEmailError[0] = "%x% already exists";
        invalidPasswordError[0] = "%x% is not a valid password";
        invalidNicknameError[0] = "%x% is not a valid nickname";
        nicknameExistsError[0] = "%x% already exists";
        userNotExistError[0] = "%x% does not exist";
        incorrectPincodeError[0] = "pincode %x% not correct";
        // The text asks for four digits and gives a sample. The format itself is not tested
        // anywhere in this class.
        pincodeFormatError[0] = "pincode %x% not correct format. Use 4 digits, for example: 1274";

        notInBuddyListError[0] = "%x% is not in your list";
        alreadyInBuddyListError[0] = "%x% is already in your list";
        // Unlike cannotReachServerError below, which ends in "code: " with no marker, this text
        // places the code at %x%.
        serverErrorCode[0] = "Server error, code=%x%";

        // Two start choices for the account step. registrationStepOneHelp and
        // registrationDetailsHelp then describe the fields that follow.
        newUserOption[0] = "I'm a new user";
        existingUserOption[0] = "I  already have a username";

        registrationStepOneHelp[0] =
            "This is step 1 of the registration. Fill in your email address and password. " +
            "Optionally fill in your complete name and the country you are from.";
        // The Details help lists the nickname, the pincode with its default of 0000, and the
        // upload interval with its default of 10, each on its own line via \n. Those defaults are
        // only stated in this text, not set here.
        registrationDetailsHelp[0] =
            "Set your details:\n\n" +
            "- Nickname: This is how others see you on their map.\n" +
            "- Pincode: The default pincode is 0000 and makes you public to the world." +
            "If you want more privacy you can change the pincode. Now only buddies that know your pincode can track you.\n" +
            "- Upload interval(s): Indicates at what interval you want to upload your position to the trackme server. Default value is 10.";

        // The brackets tell the user the field may be left empty. What an empty key leads to is
        // decided outside this class.
        licenseKeyLabel[0] = "License key (leavy empty when you have none)";
        // The text states a 90 minute shutdown and a pincode reset to 0000. Both are wording only;
        // no timer or pincode is touched here.
        licenseKeyInvalid[0] =
            "License key not valid. Program shuts down after 90 minutes, however you can restart it. Pincode set to 0000.\n\n" +
            "You may go to http://www.mapapp.example/getnavfunpro to purchase a valid license key.";

        checkingLocationDevice[0] = "Checking location device";
        locationDeviceNotReady[0] = "Location device not ready";


        continuePreviousTrack[0] = "Continue previous track?";

        trackMeTitle[0] = "Track me";
        startRecordingTrack[0] = "Start recording track";
        stopRecordingTrack[0] = "Stop recording track";
        stopRecordingConfirm[0] = "Stop recording this track?";

        // Ends in "code: " with no %x%, so a code has to be concatenated after it rather than
        // substituted inside it.
        cannotReachServerError[0] = "Cannot reach server, code: ";

        // toPrefix starts with lower case and ends in ": ", so a recipient can follow it on the
        // same line.
        toPrefix[0] = "to: ";
        chatNeedsBuddyHint[0] = "Before chatting, add a buddy using the 'Add Buddy' menu-item";
        sendMessageKeysHint[0] = "Press ok to send a message. Press down to select buddy";
        // The chat help uses the same layout as mapKeysHelp and altitudeGraphHelp: a leading \n, a
        // sentence, then one key per line. Keys 3 and 9 carry the same meaning in all three texts.
        chatHelp[0] =
            "\nHere you can send a message to another buddy. Use the option 'Add Buddy' to add new buddies. " +
            "For the rest, use the following keys:\n\n" +
            "arrow down: Select a buddy to send a message to\n" +
            "ok: Send a message\n" +
            "3: Go to next screen\n" +
            "9: Go to previous screen\n";

        buddyAddedNotice[0] = "Buddy has been added";
        buddyRemovedNotice[0] = "Buddy has been removed";
        buddyNicknameLabel[0] = "Nickname of buddy";
        buddyPincodeLabel[0] = "Pincode of buddy";
        addBuddyHelp[0] =
            "\nAdd the Email address of the buddy you want to add.\n\n" +
            "Some buddies have protected themselves with a pincode, in that case ask your buddy for the pincode.";
        // Keys 1, 7, 3 and 9 are described with the same words as in mapKeysHelp, so a change to
        // those keys affects both texts.
        altitudeGraphHelp[0] =
            "\nShows an altitude graph of your track. Use the following keys\n\n" +
            "arrow left/right: Move through your track\n" +
            "1: Zoom in\n" +
            "7: Zoom out\n" +
            "3: Go to next screen\n" +
            "9: Go to previous screen\n";

        waypointNameLabel[0] = "Name of waypoint";
        // waypointPrefix and waypointDistancePrefix end in a space, while distancePrefix ends in
        // ": ". Each is written to have a name or a value appended.
        waypointPrefix[0] = "Waypoint ";
        distancePrefix[0] = "Distance: ";
        waypointDistancePrefix[0] = "Distance ";
        setTargetStraightLine[0] = "Set as target (straight line)";
        setTargetGoogleDirections[0] = "Set as target (Google directions)";
        // noTargetLabel, detailsPrefix and editPrefix keep a trailing space so a name can follow
        // without a separator.
        noTargetLabel[0] = "no target ";
        detailsPrefix[0] = "Details ";
        editPrefix[0] = "Edit ";


        buddyListLabel[0] = "Buddy list";

        // The bracketed sentence says what choosing No leads to, so this question is meant to be
        // answered with yesLabel and noLabel.
        continueWithoutTracking[0] = "Continue without tracking? " +
                                     "(If you choose No you return to the login menu and can retry to login.)";

        trackNotSavedNote[0] = "Note: Your track is not saved to the trackonline server.";

        pointsOfInterestLabel[0] = "Points of interest";
        whereIsThisLabel[0] = "Where is this?";

        addWaypointLabel[0] = "Add waypoint";

        saveLabel[0] = "Save";
        openLabel[0] = "Open";
        confirmSureQuestion[0] = "Are you sure?";
        nameLabel[0] = "Name";
        // The two dots are the usual name for the parent directory in a file listing, and
        // fileBrowserHelp below describes browsing with them.
        parentDirLabel[0] = "..";

        readingLabel[0] = "Reading";
        windSpeedLabel[0] = "Wind speed (Bft.): ";
        // Row i of windSpeedNames holds the name for wind force i on the scale that windSpeedLabel
        // names, and each text begins with that same number. For example, windSpeedNames[5][0] is
        // "5 (Fresh Breeze)". All 13 rows, 0 through 12, are filled here.
        windSpeedNames[0][0] = "0 (Calm)";
        windSpeedNames[1][0] = "1 (Light Air)";
        windSpeedNames[2][0] = "2 (Light Breeze)";
        windSpeedNames[3][0] = "3 (Gentle Breeze)";
        windSpeedNames[4][0] = "4 (Moderate Breeze)";
        windSpeedNames[5][0] = "5 (Fresh Breeze)";
        windSpeedNames[6][0] = "6 (Strong Breeze)";
        windSpeedNames[7][0] = "7 (Near Gale)";
        windSpeedNames[8][0] = "8 (Gale)";
        windSpeedNames[9][0] = "9 (Severe Gale)";
        windSpeedNames[10][0] = "10 (MStorm)";
        windSpeedNames[11][0] = "11 (Violent Storm)";
        windSpeedNames[12][0] = "12 (Hurricane)";
        windDirectionLabel[0] = "Wind direction (deg): ";
        // The eight compass names run clockwise from north, so row i sits at i times 45 degrees;
        // row 2 gives 2 × 45 = 90 degrees, East. Each text starts with a space and a bracket, so
        // it can follow a degree value written after windDirectionLabel.
        windDirectionNames[0][0] = " (North)";
        windDirectionNames[1][0] = " (Northeast)";
        windDirectionNames[2][0] = " (East)";
        windDirectionNames[3][0] = " (Southeast)";
        windDirectionNames[4][0] = " (South)";
        windDirectionNames[5][0] = " (Southwest)";
        windDirectionNames[6][0] = " (West)";
        windDirectionNames[7][0] = " (Northwest)";
        tempCelsiusLabel[0] = "Temp (celcius): ";

        bluetoothUnavailableError[0] = "Bluetooth not available. Enable bluetooth on your phone.";

        // This help names the trade-off in both directions: fewer stored tiles for memory errors,
        // more for speed. It sets no limit itself.
        maxStoredTilesHelp[0] =
            "Maximum number of stored tiles. Decrease the number if you have memory or unexpected errors, " +
            "increase the number if you want more performance.";

        recordingIntervalLabel[0] = "Recording interval (seconds)";

        trackingModeLabel[0] = "Tracking/no tracking";
        // The three tracking choices follow trackingModeLabel, and the third, for a custom URL,
        // goes with ownHttpRequestOption further down.
        recordRoutesOption[0] = "Record routes on 'trackhisout' server, and chatting";
        noRecordingOption[0] = "No recording and chatting";
        ownUrlOption[0] = "Use own URL (advanced users only)";

        // Ends in a space, so any text appended after it stays separated.
        restartForChangesNotice[0] = "Restart the NavFunPro for the changes to take effect ";
        showDashboardLabel[0] = "Show dashboard";
        configureDashboardLabel[0] = "Configure dashboard";
        compassLabel[0] = "Compass";
        altitudeLabel[0] = "Altitude";
        longitudeAltitudeLabel[0] = "Longitude, altitude";
        scaleLabel[0] = "Scale";

        showContactDirectionOption[0] = "Show direction of contacts (a little arrow will be drawn)";
        // Describes a count setting in words only; the count itself is held elsewhere.
        trackPointsCountHelp[0] = "number of points of track to show (decrease this value to improve performance)";

        // Both trial texts keep %x% for the length of the trial, in minutes or in days, and put
        // the advice on a new line with \n.
        trialMinutesNotice[0] =
            "%x% minute trial time passed.\n" +
            "Restart the application or go to www.mapapp.example/getnavfunpro to purchase a valid license key.";

        trialDaysNotice[0] =
            "%x% days trial passed.\n" +
            "Remove the application and install the application again or " +
            "go to www.mapapp.example/getnavfunpro to purchase a valid license key.";

        notEnoughPointsGraph[0] = "Not enough points to show a graph";
        fullScreenLabel[0] = "Full screen";

        // Holds the same words as noLocationDevice but is a separate slot, so the two can be
        // edited independently.
        noLocationDeviceOption[0] = "No location device";

        loadTrackLabel[0] = "Load track from file";
        saveTrackLabel[0] = "Save track to file";
        loadTrackError[0] = "Error loading track from file.";
        saveTrackError[0] = "Error saving track from file.";
        // waypointsAddedNotice and pointNumberPrefix both place a number at %x%. Replacing it with
        // 12 gives "12 waypoints added." and "Point number 12".
        waypointsAddedNotice[0] = "%x% waypoints added.";
        invalidTrackFileError[0] = "File does not contain a valid track";
        loadingTrackLabel[0] = "Loading track";
        savingTrackLabel[0] = "Saving track";
        followTrackLabel[0] = "Follow track";
        stopFollowingLabel[0] = "Stop following";
        pointOfTrackLabel[0] = "Point of track";
        pointNumberPrefix[0] = "Point number %x%";
        resetTrackLabel[0] = "Reset my track";
        cannotReachServerHelp[0] =
            "Cannot reach the NavFunPro server.\n" +
            "Probably NavFunPro has problems accessing the internet. Consult www.mapapp.example/internet.php";
        // The two literals form one text. The help refers to the save entry in the menu, whose
        // label is saveLabel.
        fileBrowserHelp[0] = "Use ok button and arrow keys to browse directories. Select box at the bottom to change the filename. " +
                             "Menu->Save for saving the file.";
        fileLabel[0] = "File:";
        // Describes the * and # keys as a fallback for stepping digits up and down. The key
        // handling is not part of this class.
        keyboardInputTip[0] = "Tip: If keyboard input is not working well: Use * for digit up, and # for digit down.";

        volumeLabel[0] = "Volume";
        frequencyLabel[0] = "Frequency";
        changeAlarmTone[0] = "Change alarm tone";
        // volumeLabel, frequencyLabel and changeAlarmTone cover the alarm sound, and this line
        // labels the start-up switch for the same alarm. The two account labels after it serve the
        // camera service login that wrongFoxyTagCredentialsError reports on.
        enableSpeedCamAlarm[0] = "Enable Speed Camera Alarm at startup:";
        foxyTagUsernameLabel[0] = "FoxyTag username";
        foxyTagPasswordLabel[0] = "FoxyTag password";


        speedCamFailedError[0] = "Speed camera function fails because of unknown reason";
        unknownCommandError[0] = "unknown command";
        wrongClientVersionError[0] = "wrong version of the client";
        wrongFoxyTagCredentialsError[0] = "wrong FoxyTag username or password";
        speedCamErrorPrefix[0] = "Speed cam error: ";
        speedCamsLabel[0] = "Speedcams";
        disableSpeedCams[0] = "Disable speedcams";
        speedCamOptionsLabel[0] = "Speedcam options";
        // The header and the three camera lines each end in \n, so reportingHeader +
        // reportFixedCamera + reportMobileCamera + reportCancelCamera stacks them one per line.
        // The three direction lines have no trailing \n, so they need a separator if they are
        // joined.
        reportingHeader[0] = "Reporting:\n";
        reportFixedCamera[0] = "- Fixed camera\n";
        reportMobileCamera[0] = "- Mobile camera\n";
        reportCancelCamera[0] = "- Cancel camera\n";
        reportYourDirection[0] = "- Your direction";
        reportOppositeDirection[0] = "- Opposite diretion";
        reportBothDirections[0] = "- Both directions";
        // These three hints pair with the direction lines above: one press reports the user's own
        // direction, two the opposite, three both.
        reportKeysHint[0] = "Press one of the keys above to report a camera.";
        reportTwiceHint[0] = "Press the key twice for the opposite direction.";
        reportThreeTimesHint[0] = "Press the key 3 times for both directions.";
        reportExistingCamOption[0] = "Report a camera also when it is already in the database";
        // Each of these three labels matches a key in speedCamHelp: 1 fixed, 2 mobile, 0 cancel.
        fixedSpeedCamLabel[0] = "Fixed speed camera";
        mobileSpeedCamLabel[0] = "Mobile speed camera";
        cancelCameraLabel[0] = "Cancel a camera";
        backToMainScreen[0] = "Back to main screen";
        // The 20 km/h figure is part of the wording only. Any speed threshold is applied outside
        // this class.
        speedCamCourseError[0] = "Speedcam registration requires an accurate course, please drive faster than 20 km/h or try later";

        // The host example uses an address from a documentation range. Both proxy texts only
        // describe the input; the port example is 8080.
        proxyHostHelp[0] =
            "Proxy host, for example (203.0.113.12). " +
            "Leave empty when NavFunPro works well, else ask your provider for the proxy details or see www.mapapp.example/proxy";
        proxyPortHelp[0] = "Proxy port, for example (8080)";


        // The key scheme here must agree with reportKeysHint, reportTwiceHint and
        // reportThreeTimesHint: 1, 2 and 0 tag the camera type, and pressing again changes the
        // direction.
        speedCamHelp[0] =
            "\n- Press 1 to tag a fixed speed camera, 2 for a mobile speed camera, and 0 to cancel one. Press twice the button " +
            "to signal it for the opposite direction and three times for booth directions.\n" +
            "- Send your tag as close as possible to the speed camera.\n" +
            "- A speed camera in a tunnel or closer than 10 seconds to a tunnel exit is signalized by a tag at the tunnel entry.\n" +
            "- Traffic light cameras are treated like speed cameras.\n" +
            "- When you get an alarm, and you actually pass the camera, confirm it by pressing 1 or 2. " +
            "If there is no speed camera, press 0 to cancel it.\n" +
            "- By participating, you build trust relationships with other users and get therefore more reliable information. " +
            "It is however useless to confirm twice the same camera.";

        // Heading plus two option texts for the cursor choice.
        cursorSizeLabel[0] = "Cursor size";
        cursorSmallOption[0] = "Small";
        cursorLargeOption[0] = "Large";

        // The text describes the request as the user's URL with latitude and longitude added. The
        // actual joining is done outside this class.
        ownHttpRequestOption[0] = "Own http request (NavFunPro will concatenate parameters: lat, long)";

        // The three options run from most to least network use: internet only, flash card first
        // and then internet, or flash card only. flashCardCachePathLabel asks for the directory
        // used by the flash card options.
        retrieveMapsFromLabel[0] = "Retrieve maps from:";
        internetOption[0] = "Internet";
        flashCardOrInternetOption[0] = "Flash card, else internet";
        flashCardOnlyOption[0] = "Flash card only, else empty tile (no internet acces for maps)";
        flashCardCachePathLabel[0] = "Path of cache directory on flash card:";

        // These three titles head the map, tracking and display groups of settings.
        mapsSettingsTitle[0] = "Maps Settings";
        trackingSettingsTitle[0] = "Tracking Settings";
        displaySettingsTitle[0] = "Display Settings";

        // This help quotes the labels connectLabel, workOfflineLabel and settingsLabel. Renaming
        // those labels means editing this text as well.
        mainMenuHelp[0] =
            "\n Choose from the following options:\n" +
            "- Connect: Start NavFunPro (Navfunpro may connect the internet)\n" +
            "- 'Work Offline': Start NavFunPro without any internet access. This typically overrules your settings. " +
            "Only maps from the flash card will be shown (if available), tracking is turned off, speed cams is turned off.\n" +
            "- Settings: Change settings\n";

        // These three errors all concern a tile cache directory. They name its cache.conf file and
        // the hash_size and tiles_per_file keys, which are the things reported as wrong.
        invalidGMapMakerDirError[0] =
            "Not a valid gMapMaker directory. " +
            "Cannot find the cache.conf file, probably wrong directory selected.";

        wrongTileFilesError[0] =
            "Wrong files, only 1 tile per file is supported. Go back to gMapMaker and select 'Tiles per file' 1";

        cacheConfInvalidError[0] = "cache.conf file is not valid, missing hash_size or tiles_per_file key";

        projectionLabel[0] = "Projection";
        // The ranges in headingRangeError (0..359) and distanceRangeError (above zero) are written
        // as text only. headingLabel gives the direction convention, 0 is north.
        headingLabel[0] = "Heading (degrees), 0 is north";
        distanceMetresLabel[0] = "Distance in metres";
        distanceFeetLabel[0] = "Distance in feet";
        headingRangeError[0] = "Heading must be in the range of 0..359";
        distanceRangeError[0] = "Distance must be bigger than zero";
        aboutTitle[0] = "About";
        // %x% marks where the version number goes. Each line break is doubled with \n\n to leave a
        // blank line between lines.
        aboutText[0] =
            "\nNavFunPro\n\n" +
            "Version: %x%\n\n" +
            "Copyright Example Software 2009. All rights reserved.\n\n" +
            "Visit http://www.mapapp.example";
    }
    /**
     * Every field from here down has the same shape: a public static final reference to a new
     * String array of length 1, created during class initialisation. The reference cannot be
     * replaced, but index 0 can be written by any code, and loadStrings does exactly that. Reading
     * index 0 before loadStrings has run gives null.
     */
    public static final String[] aboutTitle = new String[1];
    public static final String[] aboutText = new String[1];
    public static final String[] addFavouriteLabel = new String[1];
    public static final String[] sendFavouriteMessage = new String[1];
    public static final String[] languageEnglish = new String[1];
    public static final String[] languageLabel = new String[1];
    public static final String[] addMessage = new String[1];
    public static final String[] messageAddedNotice = new String[1];
    //main menu
    public static final String[] connectLabel = new String[1];
    /**
     * connectLabel above, this slot and mainMenuHelp on the next line belong together, because the
     * help text quotes both labels.
     */
    public static final String[] workOfflineLabel = new String[1];
    public static final String[] mainMenuHelp = new String[1];
    public static final String[] exitLabel = new String[1];

    public static final String[] logfileLabel = new String[1];

    public static final String[] exitConfirmation = new String[1];
    /**
     * These two fields hold account input labels. Their texts are assigned in the network part of
     * loadStrings, not beside the main menu texts.
     */
    public static final String[] emailAddressLabel = new String[1];
    public static final String[] passwordLabel = new String[1];
    /**
     * Holds a two-line text; the \n inside splits the short status line from the advice.
     */
    public static final String[] connectingNotice = new String[1];
    public static final String[] registerNewEmail = new String[1];
    public static final String[] closeSession = new String[1];
    public static final String[] inviteLabel = new String[1];
    public static final String[] sendMessageLabel = new String[1];
    public static final String[] sendMessageHint = new String[1];
    public static final String[] sendLabel = new String[1];
    public static final String[] emoticonsLabel = new String[1];
    public static final String[] cancelLabel = new String[1];
    public static final String[] messageHint = new String[1];
    /**
     * The prefix fields in this block, iSayPrefix and deletePrefix, keep a trailing space, and
     * offlineSuffix keeps a leading one. Trimming them would run the joined words together.
     */
    public static final String[] iSayPrefix = new String[1];
    public static final String[] deleteBuddyLabel = new String[1];
    public static final String[] addBuddyLabel = new String[1];
    public static final String[] deletePrefix = new String[1];
    public static final String[] deleteAllLabel = new String[1];
    public static final String[] buddyEmailPrompt = new String[1];
    /**
     * Must stay text that starts with a space, because it is designed to come after a name.
     */
    public static final String[] offlineSuffix = new String[1];
    public static final String[] chatSessionFailed = new String[1];
    public static final String[] errorPrefix = new String[1];
    public static final String[] loginErrorPrefix = new String[1];
    public static final String[] addPhotoLabel = new String[1];
    public static final String[] subjectLabel = new String[1];
    public static final String[] bodyLabel = new String[1];
    public static final String[] noLabel = new String[1];
    public static final String[] yesLabel = new String[1];
    public static final String[] selectLabel = new String[1];
    public static final String[] inviteFailed = new String[1];
    public static final String[] addBuddyFailedLabel = new String[1];
    public static final String[] addingBuddyPrefix = new String[1];
    public static final String[] newBuddiesFound = new String[1];
    public static final String[] startingSession = new String[1];
    public static final String[] sessionReplacedWarning = new String[1];
    public static final String[] connectionLostNotice = new String[1];
    public static final String[] backLabel = new String[1];
    public static final String[] advertisementPrefix = new String[1];
    public static final String[] okLabel = new String[1];
    public static final String[] warningTitle = new String[1];
    public static final String[] waitingChatSession = new String[1];
    public static final String[] waitingInvitation = new String[1];
    public static final String[] helpLabel = new String[1];
    /**
     * Filled in two steps, a reset and then an append, so its final value depends on both lines of
     * loadStrings staying in that order.
     */
    public static final String[] mapKeysHelp = new String[1];
    public static final String[] mapNetworkError = new String[1];
    public static final String[] infoUnavailable = new String[1];
    public static final String[] retrievingInfo = new String[1];

    public static final String[] retrievingInfoTip = new String[1];
    /**
     * Four slots, one per time unit from days down to seconds, each with a %x% marker for the
     * count.
     */
    public static final String[] lastUpdateDays = new String[1];
    public static final String[] lastUpdateHours = new String[1];
    public static final String[] lastUpdateMinutes = new String[1];
    public static final String[] lastUpdateSeconds = new String[1];
    public static final String[] settingsLabel = new String[1];
    public static final String[] selectLocationDevice = new String[1];
    public static final String[] noLocationDevice = new String[1];

    public static final String[] defaultLocationDevice = new String[1];
    public static final String[] externalBluetoothDevice = new String[1];
    public static final String[] loadingResources = new String[1];
    public static final String[] whereAmILabel = new String[1];
    public static final String[] locationSignalLost = new String[1];


    public static final String[] bluetoothGpsLabel = new String[1];
    public static final String[] bluetoothGpsHelp = new String[1];


    public static final String[] searchingLabel = new String[1];
    public static final String[] foundDevices = new String[1];
    public static final String[] selectYourDevice = new String[1];
    public static final String[] checkingDevicePrefix = new String[1];
    public static final String[] deviceNotGpsCompatible = new String[1];
    public static final String[] searchLabel = new String[1];
    public static final String[] searchBluetoothGps = new String[1];

    /**
     * savingSettingsMessage sits among the device fields but is assigned with the loading texts in
     * loadStrings. Its place in the list has no effect.
     */
    public static final String[] savingSettingsMessage = new String[1];
    public static final String[] noDevicesFound = new String[1];
    public static final String[] bluetoothConnectionLost = new String[1];

    public static final String[] notAvailableLabel = new String[1];
    public static final String[] loadingLabel = new String[1];
    public static final String[] trackMeLabel = new String[1];
    public static final String[] disableTrackMe = new String[1];
    public static final String[] trackModeLabel = new String[1];
    public static final String[] mapTypeLabel = new String[1];
    public static final String[] mapTypeGoogleMaps = new String[1];
    public static final String[] mapTypeGoogleEarth = new String[1];
    public static final String[] mapTypeGoogleTerrain = new String[1];
    public static final String[] mapTypeRaster = new String[1];

    public static final String[] mapsLabel = new String[1];
    public static final String[] networkLabel = new String[1];
    public static final String[] msnService = new String[1];
    public static final String[] yahooService = new String[1];
    public static final String[] receiveLocationOption = new String[1];
    public static final String[] notifyLocationOption = new String[1];
    public static final String[] doNotNotifyOption = new String[1];
    public static final String[] whereIsBuddyLabel = new String[1];
    public static final String[] flushCacheLabel = new String[1];
    public static final String[] flushCacheConfirm = new String[1];
    public static final String[] selectRecentText = new String[1];
    public static final String[] selectRecentBody = new String[1];
    public static final String[] selectRecentTo = new String[1];
    public static final String[] selectRecentBusiness = new String[1];
    public static final String[] selectRecentAddress = new String[1];
    public static final String[] findLabel = new String[1];
    public static final String[] findBusinessLabel = new String[1];
    public static final String[] nearbyWikipediaLabel = new String[1];
    public static final String[] nearbyWeatherLabel = new String[1];
    public static final String[] findAddressLabel = new String[1];
    public static final String[] findReverseAddressLabel = new String[1];
    public static final String[] addressExampleHint = new String[1];
    public static final String[] businessExampleHint = new String[1];
    public static final String[] radiusKmLabel = new String[1];
    public static final String[] radiusMiLabel = new String[1];
    public static final String[] kilometresLabel = new String[1];
    public static final String[] kmUnit = new String[1];
    public static final String[] milesLabel = new String[1];
    public static final String[] miUnit = new String[1];
    public static final String[] unitChoiceLabel = new String[1];
    public static final String[] selectOkForDetails = new String[1];
    public static final String[] addressPrefix = new String[1];
    public static final String[] phonePrefix = new String[1];
    public static final String[] ratingPrefix = new String[1];
    public static final String[] lastReviewPrefix = new String[1];
    public static final String[] dialLabel = new String[1];
    public static final String[] fromLabel = new String[1];
    public static final String[] invalidEmailError = new String[1];
    public static final String[] alreadyExistsEmailError = new String[1];
    public static final String[] invalidPasswordError = new String[1];
    public static final String[] invalidNicknameError = new String[1];
    public static final String[] nicknameExistsError = new String[1];
    /**
     * incorrectPincodeError and pincodeFormatError both place the entered pincode at %x%. The
     * second also spells out the four-digit rule.
     */
    public static final String[] incorrectPincodeError = new String[1];
    public static final String[] pincodeFormatError = new String[1];
    public static final String[] notInBuddyListError = new String[1];
    public static final String[] alreadyInBuddyListError = new String[1];
    public static final String[] userNotExistError = new String[1];
    /**
     * Holds the one server error text that places its code at %x%.
     */
    public static final String[] serverErrorCode = new String[1];
    public static final String[] newUserOption = new String[1];
    public static final String[] existingUserOption = new String[1];
    public static final String[] registrationStepOneHelp = new String[1];
    public static final String[] registrationDetailsHelp = new String[1];
    public static final String[] licenseKeyLabel = new String[1];
    public static final String[] licenseKeyInvalid = new String[1];
    public static final String[] checkingLocationDevice = new String[1];
    public static final String[] locationDeviceNotReady = new String[1];
    public static final String[] continuePreviousTrack = new String[1];

    public static final String[] trackMeTitle = new String[1];
    public static final String[] startRecordingTrack = new String[1];
    public static final String[] stopRecordingTrack = new String[1];
    public static final String[] stopRecordingConfirm = new String[1];
    /**
     * No %x% here: the value ends in "code: " and the code has to be appended after it.
     */
    public static final String[] cannotReachServerError = new String[1];

    public static final String[] altMetresLabel = new String[1];
    public static final String[] altFeetLabel = new String[1];
    public static final String[] speedKmhUnit = new String[1];
    public static final String[] speedMphUnit = new String[1];

    public static final String[] toPrefix = new String[1];
    public static final String[] chatNeedsBuddyHint = new String[1];
    public static final String[] sendMessageKeysHint = new String[1];
    public static final String[] chatHelp = new String[1];

    public static final String[] buddyAddedNotice = new String[1];
    public static final String[] buddyRemovedNotice = new String[1];
    public static final String[] buddyNicknameLabel = new String[1];
    public static final String[] buddyPincodeLabel = new String[1];
    public static final String[] addBuddyHelp = new String[1];
    public static final String[] altitudeGraphHelp = new String[1];

    /**
     * pincodeLabel is built in two steps in loadStrings, the same way as mapKeysHelp.
     */
    public static final String[] pincodeLabel = new String[1];
    public static final String[] nicknameLabel = new String[1];
    public static final String[] waypointNameLabel = new String[1];
    public static final String[] waypointPrefix = new String[1];
    public static final String[] distancePrefix = new String[1];
    public static final String[] waypointDistancePrefix = new String[1];
    public static final String[] setTargetStraightLine = new String[1];
    public static final String[] setTargetGoogleDirections = new String[1];
    public static final String[] noTargetLabel = new String[1];
    public static final String[] detailsPrefix = new String[1];
    public static final String[] editPrefix = new String[1];
    public static final String[] buddyListLabel = new String[1];

    public static final String[] continueWithoutTracking = new String[1];
    public static final String[] trackNotSavedNote = new String[1];

    public static final String[] pointsOfInterestLabel = new String[1];
    public static final String[] whereIsThisLabel = new String[1];

    public static final String[] addWaypointLabel = new String[1];

    public static final String[] saveLabel = new String[1];
    public static final String[] openLabel = new String[1];
    public static final String[] confirmSureQuestion = new String[1];
    public static final String[] nameLabel = new String[1];
    /**
     * Holds the two dots for the parent directory entry in the file browser.
     */
    public static final String[] parentDirLabel = new String[1];

    public static final String[] readingLabel = new String[1];
    public static final String[] windSpeedLabel = new String[1];
    /**
     * Thirteen rows of one element each; rows 0 to 12 are valid. windSpeedNames[13] throws
     * ArrayIndexOutOfBoundsException, so any index must stay within 0..12. Each row is itself a
     * one-element array, and the text is read as windSpeedNames[i][0].
     */
    public static final String[][] windSpeedNames = new String[13][1];
    /**
     * Eight rows, 0 to 7, one for each compass point in clockwise order from north. An index of 8
     * or more throws ArrayIndexOutOfBoundsException.
     */
    public static final String[][] windDirectionNames = new String[8][1];
    public static final String[] windDirectionLabel = new String[1];
    public static final String[] tempCelsiusLabel = new String[1];
    public static final String[] bluetoothUnavailableError = new String[1];
    public static final String[] maxStoredTilesHelp = new String[1];
    public static final String[] recordingIntervalLabel = new String[1];
    public static final String[] trackingModeLabel = new String[1];
    public static final String[] recordRoutesOption = new String[1];
    public static final String[] noRecordingOption = new String[1];
    public static final String[] ownUrlOption = new String[1];
    public static final String[] restartForChangesNotice = new String[1];
    public static final String[] showDashboardLabel = new String[1];
    public static final String[] configureDashboardLabel = new String[1];
    public static final String[] compassLabel = new String[1];
    public static final String[] altitudeLabel = new String[1];
    public static final String[] longitudeAltitudeLabel = new String[1];
    public static final String[] scaleLabel = new String[1];

    public static final String[] showContactDirectionOption = new String[1];
    public static final String[] trackPointsCountHelp = new String[1];
    public static final String[] trialMinutesNotice = new String[1];
    public static final String[] trialDaysNotice = new String[1];
    public static final String[] notEnoughPointsGraph = new String[1];
    public static final String[] noLocationDeviceOption = new String[1];
    public static final String[] fullScreenLabel = new String[1];
    public static final String[] loadTrackLabel = new String[1];

    public static final String[] saveTrackLabel = new String[1];
    public static final String[] loadTrackError = new String[1];
    public static final String[] saveTrackError = new String[1];
    public static final String[] waypointsAddedNotice = new String[1];
    public static final String[] invalidTrackFileError = new String[1];
    public static final String[] loadingTrackLabel = new String[1];
    public static final String[] savingTrackLabel = new String[1];
    public static final String[] followTrackLabel = new String[1];
    public static final String[] stopFollowingLabel = new String[1];
    public static final String[] pointOfTrackLabel = new String[1];
    public static final String[] pointNumberPrefix = new String[1];
    public static final String[] resetTrackLabel = new String[1];
    public static final String[] cannotReachServerHelp = new String[1];
    public static final String[] fileBrowserHelp = new String[1];
    public static final String[] fileLabel = new String[1];
    public static final String[] keyboardInputTip = new String[1];

    public static final String[] volumeLabel = new String[1];
    public static final String[] changeAlarmTone = new String[1];
    public static final String[] enableSpeedCamAlarm = new String[1];
    public static final String[] frequencyLabel = new String[1];


    public static final String[] foxyTagUsernameLabel = new String[1];
    public static final String[] foxyTagPasswordLabel = new String[1];

    /**
     * Must be filled before speedCamConnectingNotice, which copies its value while loadStrings
     * runs.
     */
    public static final String[] speedCamCreditNotice = new String[1];
    public static final String[] speedCamFailedError = new String[1];
    public static final String[] unknownCommandError = new String[1];
    public static final String[] wrongClientVersionError = new String[1];
    public static final String[] wrongFoxyTagCredentialsError = new String[1];

    public static final String[] speedCamErrorPrefix = new String[1];
    public static final String[] speedCamsLabel = new String[1];

    public static final String[] disableSpeedCams = new String[1];
    public static final String[] speedCamOptionsLabel = new String[1];
    /**
     * Holds a copy taken at load time of the connecting line plus the credit notice, with a blank
     * line between them from \n\n.
     */
    public static final String[] speedCamConnectingNotice = new String[1];

    public static final String[] reportingHeader = new String[1];
    public static final String[] reportFixedCamera = new String[1];
    public static final String[] reportMobileCamera = new String[1];
    public static final String[] reportCancelCamera = new String[1];

    public static final String[] reportYourDirection = new String[1];
    public static final String[] reportOppositeDirection = new String[1];
    public static final String[] reportBothDirections = new String[1];
    public static final String[] reportKeysHint = new String[1];
    public static final String[] reportTwiceHint = new String[1];
    public static final String[] reportThreeTimesHint = new String[1];
    /**
     * reportExistingCamOption is a setting text, while the hint fields above it describe key
     * presses for reporting.
     */
    public static final String[] reportExistingCamOption = new String[1];

    public static final String[] fixedSpeedCamLabel = new String[1];
    public static final String[] mobileSpeedCamLabel = new String[1];
    public static final String[] cancelCameraLabel = new String[1];
    public static final String[] backToMainScreen = new String[1];

    public static final String[] speedCamCourseError = new String[1];

    public static final String[] proxyHostHelp = new String[1];
    public static final String[] proxyPortHelp = new String[1];
    public static final String[] speedCamHelp = new String[1];

    public static final String[] cursorSizeLabel = new String[1];
    public static final String[] cursorSmallOption = new String[1];
    public static final String[] cursorLargeOption = new String[1];

    public static final String[] ownHttpRequestOption = new String[1];
    public static final String[] retrieveMapsFromLabel = new String[1];

    public static final String[] internetOption = new String[1];
    public static final String[] flashCardOrInternetOption = new String[1];
    public static final String[] flashCardOnlyOption = new String[1];
    /**
     * Label for the path input used by the two flash card options.
     */
    public static final String[] flashCardCachePathLabel = new String[1];

    public static final String[] mapsSettingsTitle = new String[1];
    public static final String[] trackingSettingsTitle = new String[1];
    public static final String[] displaySettingsTitle = new String[1];
    public static final String[] invalidGMapMakerDirError = new String[1];
    public static final String[] wrongTileFilesError = new String[1];
    /**
     * Holds the error for a cache.conf that lacks either of the two keys named in the text.
     */
    public static final String[] cacheConfInvalidError = new String[1];
    public static final String[] projectionLabel = new String[1];

    public static final String[] headingLabel = new String[1];
    public static final String[] distanceMetresLabel = new String[1];
    public static final String[] distanceFeetLabel = new String[1];
    /**
     * Holds the heading range text, 0..359; distanceRangeError below holds the rule that distance
     * must be above zero.
     */
    public static final String[] headingRangeError = new String[1];
    public static final String[] distanceRangeError = new String[1];
}
