/*
 * Drives a multi-step account sign-in task held in a six-slot Object[]. Slot 0 is the boxed step
 * code, slot 1 starts as a random request id and becomes Integer 1 after each accepted response,
 * and slot 4 holds text 1280 whenever a body is built. runTask picks the work from the step: 0
 * runs registerDevice then requestPhoneValidation, 2 runs submitVerification, and 5 runs
 * attachPhoneNumber. Every request is a POST whose JSON reply is checked by a matching handle
 * method. Results go to GlobalState texts 300 and 301 and to the static fields, and any failure
 * leaves step 4.
 */
package unnamed;

public abstract class AuthFlow {
    /**
     * Holds the server-supplied message from the last rejected response; it is cleared only when
     * registerDevice starts.
     */
    public static String statusMessage = "";
    /**
     * token, sessionKey, hostTime, loginId and premium are filled by handleVerifyResponse.
     * attachPhoneNumber later replaces token and sessionKey with values from TokenManager, and
     * handleAttachResponse resets hostTime.
     */
    public static String token;
    public static String sessionKey;
    public static String loginId;
    public static boolean premium;
    public static int hostTime;
    /**
     * Mirrors slot 0 of the task last given to setStep or runTask; 4 marks failure, and 3 and 6
     * mark the end of the verify and attach paths.
     */
    public static int stepCode = 0;
    /**
     * Holds the task array last built by createTaskState or passed to runTask; the step methods
     * receive it from runTask.
     */
    private static Object[] taskState;
    public static String[][] stringTable;

    /**
     * Builds the ten two-column rows from texts 893 to 912 on the first call only; later calls
     * keep the existing table.
     */
    public static final void initStringTable() {
        if (stringTable == null) {
            stringTable = new String[][]{new String[]{GlobalState.getText(893), GlobalState.getText(894)}, new String[]{GlobalState.getText(895), GlobalState.getText(896)}, new String[]{GlobalState.getText(897), GlobalState.getText(898)}, new String[]{GlobalState.getText(899), GlobalState.getText(900)}, new String[]{GlobalState.getText(901), GlobalState.getText(902)}, new String[]{GlobalState.getText(903), GlobalState.getText(904)}, new String[]{GlobalState.getText(905), GlobalState.getText(906)}, new String[]{GlobalState.getText(907), GlobalState.getText(908)}, new String[]{GlobalState.getText(909), GlobalState.getText(910)}, new String[]{GlobalState.getText(911), GlobalState.getText(912)}};
        }
    }

    /**
     * Writes the step both into slot 0 and into the static stepCode, so the two agree after every
     * step change.
     */
    private static final void setStep(Object[] task, int step) {
        task[0] = new Integer(step);
        stepCode = step;
    }

    private static void registerDevice(Object[] registerParams) {
        // The step stays 0 until the response is accepted. A non-200 reply therefore reaches
        // runTask's handler with step 0, and the handler turns it into 4.
        setStep(registerParams, 0);
        statusMessage = "";
        HttpClient req = HttpClient.create(new ByteBuffer().writeResource(863).writeResource(864).toStringAndClear(), null, 0);
        req.setHeader(GlobalState.getText(790262), GlobalState.getText(2166485));
        req.setMethod(StreamSession.toStringLong(1414745936L));
        // The numeric setting 1278 is sent as its decimal string.
        String deviceId = StringUtil.intern(Integer.toString(GlobalState.getInt(1278)));
        String deviceName = GlobalState.getText(1277);
        // Slot 1 still holds the random request id string here, and it is written as an object;
        // the later requests stringify slot 1 instead.
        ByteBuffer payload = new ByteBuffer().writeResource(869).writeStringRaw(deviceId).writeResource(65730).writeResource(870).writeStringRaw(deviceName).writeResource(65730).writeResource(871).writeObject(registerParams[1]).writeResource(65730).writeResource(872);
        req.write(payload.data, payload.size);
        // Only HTTP 200 proceeds, and handleRegisterResponse then checks the JSON status
        // separately and may still throw.
        if (req.execute() == 200) {
            handleRegisterResponse(registerParams, StringUtil.parseJson(new ByteBuffer(req)));
            setStep(registerParams, 1);
            return;
        }
        throw new RuntimeException();
    }

    /**
     * Reads the status at key 875 inside object 876; any value other than 200 stores message 874,
     * sets step 4 and throws. On success, slot 1 becomes Integer 1, and the string at key 878 of
     * object 877 is kept as text 300, which requestPhoneValidation sends next.
     */
    private static void handleRegisterResponse(Object[] registerParams, Object response) {
        response = StringUtil.getObject(response, 876);
        if (StringUtil.getInt(response, 875) != 200) {
            statusMessage = StringUtil.getString(response, 874);
            setStep(registerParams, 4);
            throw new RuntimeException();
        }
        registerParams[1] = new Integer(1);
        GlobalState.setText(300, StringUtil.getString(StringUtil.getObject(response, 877), 878));
    }

    private static void requestPhoneValidation(Object[] loginParams) {
        // runTask calls this only right after registerDevice returns, so slot 1 is Integer 1 and
        // text 300 holds the value from the register response.
        setStep(loginParams, 1);
        HttpClient req = HttpClient.create(new ByteBuffer().writeResource(863).writeResource(865).toStringAndClear(), null, 0);
        req.setHeader(GlobalState.getText(790262), GlobalState.getText(2166485));
        req.setMethod(StreamSession.toStringLong(1414745936L));
        String username = GlobalState.getText(1275);
        String password = GlobalState.getText(300);
        // After a successful register, String.valueOf on slot 1 gives "1", because the handler
        // replaced the request id.
        ByteBuffer payload = new ByteBuffer().writeResource(884).writeStringRaw(username).writeResource(65730).writeResource(878).writeResource(65547).writeStringRaw(password).writeResource(65730).writeResource(885).writeResource(65730).writeResource(871).writeStringRaw(StringUtil.intern(String.valueOf(loginParams[1]))).writeResource(65730).writeResource(872);
        req.write(payload.data, payload.size);
        if (req.execute() == 200) {
            handleValidationResponse(loginParams, StringUtil.parseJson(new ByteBuffer(req)));
            return;
        }
        // Unlike registerDevice, a non-200 reply here sets step 4 itself before throwing.
        setStep(loginParams, 4);
        throw new RuntimeException();
    }

    /**
     * Uses the same status check as the register handler. On success, object 877 supplies text 300
     * (key 878) and text 301 (key 879), which submitVerification and attachPhoneNumber later send.
     * Step 2 is set last, so runTask's next call with this task takes the submitVerification path.
     */
    private static void handleValidationResponse(Object[] loginParams, Object response) {
        response = StringUtil.getObject(response, 876);
        if (StringUtil.getInt(response, 875) != 200) {
            statusMessage = StringUtil.getString(response, 874);
            setStep(loginParams, 4);
            throw new RuntimeException();
        }
        loginParams[1] = new Integer(1);
        response = StringUtil.getObject(response, 877);
        String login = StringUtil.getString(response, 878);
        String transactionId = StringUtil.getString(response, 879);
        StringUtil.getString(response, 883);
        GlobalState.setText(300, login);
        GlobalState.setText(301, transactionId);
        setStep(loginParams, 2);
    }

    /**
     * Expects texts 300 and 301 to have been set by handleValidationResponse. Slot 4 is refreshed
     * from text 1280 and then written into the body.
     */
    private static final void submitVerification(Object[] verifyParams) {
        String login = GlobalState.getText(300);
        verifyParams[4] = GlobalState.getText(1280);
        setStep(verifyParams, 2);
        HttpClient verifyReq = HttpClient.create(new ByteBuffer().writeResource(863).writeResource(866).toStringAndClear(), null, 0);
        verifyReq.setHeader(GlobalState.getText(790262), GlobalState.getText(2166485));
        verifyReq.setMethod(StreamSession.toStringLong(1414745936L));
        ByteBuffer body = new ByteBuffer().writeResource(878).writeResource(65547).writeStringRaw(login).writeResource(65730)
                .writeResource(879).writeResource(65547).writeStringRaw(GlobalState.getText(301)).writeResource(65730)
                .writeResource(872).writeResource(65730)
                .writeResource(871).writeStringRaw(StringUtil.intern(verifyParams[1].toString())).writeResource(65730)
                .writeResource(868).writeResource(65730)
                .writeResource(883).writeResource(65547).writeObject(verifyParams[4]).writeResource(65730)
                .writeResource(867);
        verifyReq.write(body.data, body.size);
        // A 200 reply still goes through handleVerifyResponse, which throws on a bad JSON status,
        // so step 3 is set only when both checks pass.
        if (verifyReq.execute() == 200) {
            handleVerifyResponse(verifyParams, StringUtil.parseJson(new ByteBuffer(verifyReq)));
            setStep(verifyParams, 3);
            return;
        }
        setStep(verifyParams, 4);
        throw new RuntimeException();
    }

    /**
     * On success, slot 1 becomes Integer 1 and object 877 fills token (key 889 nested under 888),
     * sessionKey (886), hostTime (887) and loginId (891). premium comes from StringUtil.readFlag
     * applied to the whole object.
     */
    private static void handleVerifyResponse(Object[] verifyParams, Object response) {
        response = StringUtil.getObject(response, 876);
        if (StringUtil.getInt(response, 875) != 200) {
            statusMessage = StringUtil.getString(response, 874);
            setStep(verifyParams, 4);
            throw new RuntimeException();
        }
        verifyParams[1] = new Integer(1);
        response = StringUtil.getObject(response, 877);
        token = StringUtil.getString(StringUtil.getObject(response, 888), 889);
        sessionKey = StringUtil.getString(response, 886);
        hostTime = StringUtil.getInt(response, 887);
        loginId = StringUtil.getString(response, 891);
        premium = StringUtil.readFlag(response);
    }

    private static void attachPhoneNumber(Object[] attachParams) {
        // fetchToken runs before any step is set here, and it may throw. Its token and session key
        // replace those from handleVerifyResponse and are used for this body and its signature.
        TokenManager.fetchToken();
        token = TokenManager.token;
        sessionKey = TokenManager.sessionKey;
        String login = GlobalState.getText(300);
        attachParams[4] = GlobalState.getText(1280);
        setStep(attachParams, 5);
        HttpClient attachReq = HttpClient.create(StringUtil.intern(GlobalState.getText(863).concat(GlobalState.getText(916))), null, 0);
        attachReq.setHeader(GlobalState.getText(790262), GlobalState.getText(2166485));
        attachReq.setMethod(StreamSession.toStringLong(1414745936L));
        // The parameters are built in the order they are signed, ending with the current time in
        // whole seconds; for example, 1234567 ms gives "1234".
        ByteBuffer body = new ByteBuffer().writeResource(889).writeResource(65547).writeStringRaw(token).writeResource(65730)
                .writeResource(918).writeResource(65730)
                .writeResource(872).writeResource(65730)
                .writeResource(878).writeResource(65547).writeStringRaw(login).writeResource(65730)
                .writeResource(871).writeStringRaw(StringUtil.intern(attachParams[1].toString())).writeResource(65730)
                .writeResource(883).writeResource(65547).writeObject(attachParams[4]).writeResource(65730)
                .writeResource(879).writeResource(65547).writeStringRaw(GlobalState.getText(301)).writeResource(65730)
                .writeResource(919).writeResource(65547).writeStringRaw(StringUtil.intern(String.valueOf(System.currentTimeMillis() / 1000)));
        // The body string is signed against the same URL the request goes to, keyed by sessionKey.
        // The signed string, not the ByteBuffer, is what gets written.
        String signed = TokenManager.signRequest("POST", GlobalState.getText(863).concat(GlobalState.getText(916)), body.toStringAndClear(), sessionKey);
        byte[] signedBytes = signed.getBytes();
        attachReq.write(signedBytes, signedBytes.length);
        if (attachReq.execute() == 200) {
            handleAttachResponse(attachParams, StringUtil.parseJson(new ByteBuffer(attachReq)));
            setStep(attachParams, 6);
            return;
        }
        setStep(attachParams, 4);
        throw new RuntimeException();
    }

    private static void handleAttachResponse(Object[] attachParams, Object response) {
        response = StringUtil.getObject(response, 876);
        if (StringUtil.getInt(response, 875) != 200) {
            statusMessage = StringUtil.getString(response, 874);
            setStep(attachParams, 4);
            throw new RuntimeException();
        }
        // On success, hostTime becomes the local clock in whole seconds rather than a value from
        // the server.
        hostTime = (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Returns the decimal string of one TextUtils.nextRandom value, used as slot 1 of a new task.
     */
    private static String newRequestId() {
        return StringUtil.intern(new StringBuffer().append(new Integer(TextUtils.nextRandom())).toString());
    }

    /**
     * Starts at step 0, so runTask sends the register and validation requests; the array is also
     * kept in taskState.
     */
    public static final Object[] createTaskState() {
        taskState = new Object[]{new Integer(0), newRequestId(), null, null, null, null};
        return taskState;
    }

    public static final Object[] createTask(String accountToken) {
        // Starts at step 5 when flag 1318 is set and at step 2 otherwise; slot 3 takes text 1276
        // and slot 4 the given token. The array reaches taskState only when passed to runTask.
        return new Object[]{new Integer(GlobalState.isSet(1318) ? 5 : 2), newRequestId(), null, GlobalState.getText(1276), accountToken, null};
    }

    public static final void runTask(Object[] taskParams) {
        try {
            try {
                // Lock 0 of CommandDispatcher is held for the whole step and is released in
                // finally, even when the step throws.
                CommandDispatcher.acquire(0);
                taskState = taskParams;
                // The step is read from the array, not from the previous stepCode. Steps other
                // than 0, 2 and 5 do nothing.
                stepCode = ((Integer) taskParams[0]).intValue();
                int step = stepCode;
                if (step == 0) {
                    registerDevice(taskState);
                    // Runs only if registerDevice returned, since each request throws on failure.
                    requestPhoneValidation(taskState);
                } else if (step == 2) {
                    submitVerification(taskState);
                } else if (step == 5) {
                    attachPhoneNumber(taskState);
                }
            } catch (Throwable th) {
                // Every failure is swallowed here. The caller sees only step 4 in the array and in
                // stepCode, with statusMessage set when the server gave a message.
                if (stepCode != 4) {
                    setStep(taskState, 4);
                }
            }
        } finally {
            CommandDispatcher.release(0);
        }
    }
}
