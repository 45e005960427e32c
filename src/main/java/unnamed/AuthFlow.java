package unnamed;

public abstract class AuthFlow {
    public static String statusMessage = "";
    public static String remoteKey;
    public static String remoteToken;
    public static String deviceName;
    public static boolean premium;
    public static int expiryTime;
    public static int stepCode = 0;
    private static Object[] taskState;
    public static String[][] stringTable;

    public static final void initStringTable() {
        if (stringTable == null) {
            stringTable = new String[][]{new String[]{GlobalState.getText(893), GlobalState.getText(894)}, new String[]{GlobalState.getText(895), GlobalState.getText(896)}, new String[]{GlobalState.getText(897), GlobalState.getText(898)}, new String[]{GlobalState.getText(899), GlobalState.getText(900)}, new String[]{GlobalState.getText(901), GlobalState.getText(902)}, new String[]{GlobalState.getText(903), GlobalState.getText(904)}, new String[]{GlobalState.getText(905), GlobalState.getText(906)}, new String[]{GlobalState.getText(907), GlobalState.getText(908)}, new String[]{GlobalState.getText(909), GlobalState.getText(910)}, new String[]{GlobalState.getText(911), GlobalState.getText(912)}};
        }
    }

    private static final void setStep(Object[] _step_arr, int _step) {
        _step_arr[0] = new Integer(_step);
        stepCode = _step;
    }

    private static void registerDevice(Object[] registerParams) {
        setStep(registerParams, 0);
        statusMessage = "";
        HttpClient req = HttpClient.create(new ByteBuffer().writeResource(863).writeResource(864).toStringAndClear(), null, 0);
        req.setHeader(GlobalState.getText(790262), GlobalState.getText(2166485));
        req.setMethod(StreamSession.toStringLong(1414745936L));
        String deviceId = StringUtil.intern(Integer.toString(GlobalState.getInt(1278)));
        String deviceName = GlobalState.getText(1277);
        ByteBuffer payload = new ByteBuffer().writeResource(869).writeStringRaw(deviceId).writeResource(65730).writeResource(870).writeStringRaw(deviceName).writeResource(65730).writeResource(871).writeObject(registerParams[1]).writeResource(65730).writeResource(872);
        req.write(payload.data, payload.size);
        if (req.execute() == 200) {
            handleRegisterResponse(registerParams, StringUtil.parseJson(new ByteBuffer(req)));
            setStep(registerParams, 1);
            return;
        }
        throw new RuntimeException();
    }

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

    private static void loginWithCredentials(Object[] loginParams) {
        setStep(loginParams, 1);
        HttpClient req = HttpClient.create(new ByteBuffer().writeResource(863).writeResource(865).toStringAndClear(), null, 0);
        req.setHeader(GlobalState.getText(790262), GlobalState.getText(2166485));
        req.setMethod(StreamSession.toStringLong(1414745936L));
        String username = GlobalState.getText(1275);
        String password = GlobalState.getText(300);
        ByteBuffer payload = new ByteBuffer().writeResource(884).writeStringRaw(username).writeResource(65730).writeResource(878).writeResource(65547).writeStringRaw(password).writeResource(65730).writeResource(885).writeResource(65730).writeResource(871).writeStringRaw(StringUtil.intern(String.valueOf(loginParams[1]))).writeResource(65730).writeResource(872);
        req.write(payload.data, payload.size);
        if (req.execute() == 200) {
            handleLoginResponse(loginParams, StringUtil.parseJson(new ByteBuffer(req)));
            return;
        }
        setStep(loginParams, 4);
        throw new RuntimeException();
    }

    private static void handleLoginResponse(Object[] loginParams, Object response) {
        response = StringUtil.getObject(response, 876);
        if (StringUtil.getInt(response, 875) != 200) {
            statusMessage = StringUtil.getString(response, 874);
            setStep(loginParams, 4);
            throw new RuntimeException();
        }
        loginParams[1] = new Integer(1);
        response = StringUtil.getObject(response, 877);
        String login = StringUtil.getString(response, 878);
        String pass = StringUtil.getString(response, 879);
        StringUtil.getString(response, 883);
        GlobalState.setText(300, login);
        GlobalState.setText(301, pass);
        setStep(loginParams, 2);
    }

    private static final void submitVerification(Object[] verifyParams) {
        String code = GlobalState.getText(300);
        verifyParams[4] = GlobalState.getText(1280);
        setStep(verifyParams, 2);
        HttpClient verifyReq = HttpClient.create(new ByteBuffer().writeResource(863).writeResource(866).toStringAndClear(), null, 0);
        verifyReq.setHeader(GlobalState.getText(790262), GlobalState.getText(2166485));
        verifyReq.setMethod(StreamSession.toStringLong(1414745936L));
        ByteBuffer body = new ByteBuffer().writeResource(878).writeResource(65547).writeStringRaw(code).writeResource(65730)
                .writeResource(879).writeResource(65547).writeStringRaw(GlobalState.getText(301)).writeResource(65730)
                .writeResource(872).writeResource(65730)
                .writeResource(871).writeStringRaw(StringUtil.intern(verifyParams[1].toString())).writeResource(65730)
                .writeResource(868).writeResource(65730)
                .writeResource(883).writeResource(65547).writeObject(verifyParams[4]).writeResource(65730)
                .writeResource(867);
        verifyReq.write(body.data, body.size);
        if (verifyReq.execute() == 200) {
            handleVerifyResponse(verifyParams, StringUtil.parseJson(new ByteBuffer(verifyReq)));
            setStep(verifyParams, 3);
            return;
        }
        setStep(verifyParams, 4);
        throw new RuntimeException();
    }

    private static void handleVerifyResponse(Object[] verifyParams, Object response) {
        response = StringUtil.getObject(response, 876);
        if (StringUtil.getInt(response, 875) != 200) {
            statusMessage = StringUtil.getString(response, 874);
            setStep(verifyParams, 4);
            throw new RuntimeException();
        }
        verifyParams[1] = new Integer(1);
        response = StringUtil.getObject(response, 877);
        remoteKey = StringUtil.getString(StringUtil.getObject(response, 888), 889);
        remoteToken = StringUtil.getString(response, 886);
        expiryTime = StringUtil.getInt(response, 887);
        deviceName = StringUtil.getString(response, 891);
        premium = StringUtil.readFlag(response);
    }

    private static void fetchUserProfile(Object[] profileParams) {
        TokenManager.fetchToken();
        remoteKey = TokenManager.token;
        remoteToken = TokenManager.responseBody;
        String code = GlobalState.getText(300);
        profileParams[4] = GlobalState.getText(1280);
        setStep(profileParams, 5);
        HttpClient profileReq = HttpClient.create(StringUtil.intern(GlobalState.getText(863).concat(GlobalState.getText(916))), null, 0);
        profileReq.setHeader(GlobalState.getText(790262), GlobalState.getText(2166485));
        profileReq.setMethod(StreamSession.toStringLong(1414745936L));
        ByteBuffer body = new ByteBuffer().writeResource(889).writeResource(65547).writeStringRaw(remoteKey).writeResource(65730)
                .writeResource(918).writeResource(65730)
                .writeResource(872).writeResource(65730)
                .writeResource(878).writeResource(65547).writeStringRaw(code).writeResource(65730)
                .writeResource(871).writeStringRaw(StringUtil.intern(profileParams[1].toString())).writeResource(65730)
                .writeResource(883).writeResource(65547).writeObject(profileParams[4]).writeResource(65730)
                .writeResource(879).writeResource(65547).writeStringRaw(GlobalState.getText(301)).writeResource(65730)
                .writeResource(919).writeResource(65547).writeStringRaw(StringUtil.intern(String.valueOf(System.currentTimeMillis() / 1000)));
        String signed = TokenManager.signRequest("POST", GlobalState.getText(863).concat(GlobalState.getText(916)), body.toStringAndClear(), remoteToken);
        byte[] signedBytes = signed.getBytes();
        profileReq.write(signedBytes, signedBytes.length);
        if (profileReq.execute() == 200) {
            handleProfileResponse(profileParams, StringUtil.parseJson(new ByteBuffer(profileReq)));
            setStep(profileParams, 6);
            return;
        }
        setStep(profileParams, 4);
        throw new RuntimeException();
    }

    private static void handleProfileResponse(Object[] profileParams, Object response) {
        response = StringUtil.getObject(response, 876);
        if (StringUtil.getInt(response, 875) != 200) {
            statusMessage = StringUtil.getString(response, 874);
            setStep(profileParams, 4);
            throw new RuntimeException();
        }
        expiryTime = (int) (System.currentTimeMillis() / 1000);
    }

    private static String getDeviceId() {
        return StringUtil.intern(new StringBuffer().append(new Integer(TextUtils.nextRandom())).toString());
    }

    public static final Object[] createTaskState() {
        taskState = new Object[]{new Integer(0), getDeviceId(), null, null, null, null};
        return taskState;
    }

    public static final Object[] createTask(String taskId) {
        return new Object[]{new Integer(GlobalState.isSet(1318) ? 5 : 2), getDeviceId(), null, GlobalState.getText(1276), taskId, null};
    }

    public static final void runTask(Object[] taskParams) {
        try {
            try {
                CommandDispatcher.acquire(0);
                taskState = taskParams;
                stepCode = ((Integer) taskParams[0]).intValue();
                int step = stepCode;
                if (step == 0) {
                    registerDevice(taskState);
                    loginWithCredentials(taskState);
                } else if (step == 2) {
                    submitVerification(taskState);
                } else if (step == 5) {
                    fetchUserProfile(taskState);
                }
            } catch (Throwable th) {
                if (stepCode != 4) {
                    setStep(taskState, 4);
                }
            }
        } finally {
            CommandDispatcher.release(0);
        }
    }
}
