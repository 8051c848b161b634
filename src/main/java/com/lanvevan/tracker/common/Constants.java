/*
 * Holds the app's fixed values in one place: numeric codes grouped into nested static classes,
 * server endpoint strings, and a few timing and limit values. Most endpoints in Urls, plus the
 * report, configuration and server geocoding addresses, are built from Config.HOST, so Urls
 * depends on Config being initialized first; the JVM does this the first time Urls reads a
 * non-constant field such as Config.RootUrl. Each nested class is initialized separately from
 * Constants itself. In Constants, only LIFELONG_TIME and ONLINE_BASETIME run code at
 * initialization, calling DateUtil. Fields that are static final and set from literals or constant
 * expressions are inlined into the classes that read them, so changing one means recompiling those
 * readers.
 */
package com.lanvevan.tracker.common;

import com.lanvevan.tracker.utils.DateUtil;

import java.util.Date;

public class Constants {


    public static final String GEOCODING_AREA_ALL = "all";

    /**
     * Cancel (0), Done (1) and ClickSpace (-2) are three distinct codes, so a switch over a dialog
     * result cannot mistake one for another.
     */
    public static final int DialogOperationCancel = 0;
    public static final int DialogOperationDone = 1;

    public static final int DialogOperationClickSpace = -2;

    /**
     * -1 lies outside the ReportType codes, which run from 1 to 17, so it can never equal a real
     * report type.
     */
    public static final int REPORT_TYPE_SEARCH_ALL = -1;

    /**
     * Android application id of the Google Maps app, matched against installed package names.
     */
    public static final String PACKAGE_GOOGLEMAP = "com.google.android.apps.maps";

    /**
     * The product is computed in int arithmetic before widening to long: 4 * 3600 * 1000 =
     * 14,400,000 ms, which is four hours and well under Integer.MAX_VALUE, so it does not
     * overflow.
     */
    public static final long CONFIG_RELOAD_INTERVAL = 4 * 3600 * 1000;

    /**
     * Parsed from a fixed string by DateUtil once, when Constants is initialized. The single Date
     * object is shared by every reader, and Date is mutable, so a setTime call through this
     * reference would change it for all of them.
     */
    public static final Date LIFELONG_TIME = DateUtil.getDateByStringTime("2099-12-31 12:00:00");

    /**
     * Also parsed once at class initialization and shared like LIFELONG_TIME, so callers should
     * treat it as read-only.
     */
    public static final Date ONLINE_BASETIME = DateUtil.getDateByStringTime("2014-01-02 00:00:00");

    public static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

    /**
     * Separate from DeviceConfig.EfenceCircleRDefault (200); changing one does not change the
     * other.
     */
    public static final int GeoFenceDefaultRadius = 300;

    public static final int SHOW_EXPIRE_TIPS_DAYS = 30;

    /**
     * 3600 * 2 = 7200, which is two hours counted in seconds. CONFIG_RELOAD_INTERVAL counts in
     * milliseconds, so the two values cannot be compared directly.
     */
    public static final long SUPPORT_CALL_EXPIRE_SECONDS = 3600*2;

    /**
     * Codes 1 to 4 are distinct, so a permission callback can tell which request it is answering.
     */
    public static class PermissionRequestCode {
        public static final int CALL_PHONE = 1;
        public static final int LOCATION = 2;
        public static final int STORAGE = 3;
        public static final int CAMERA = 4;
    }

    /**
     * Reading Config.RootUrl here starts Config's initialization first, so RootUrl is already
     * built when these fields are concatenated. RootUrl ends in '?', so every entry below reads as
     * RootUrl followed by method=name, and further parameters must be joined with '&'.
     */
    public static class Urls {

        /**
         * This address already carries query parameters, so any parameter added to it must start
         * with '&'.
         */
        public static final String urlGoogleAddress = "https://maps.google.com/maps/api/geocode/json?language=en&sensor=true";

        /**
         * Like urlGoogleAddress, this address already has a query string, so appended parameters
         * start with '&'.
         */
        public static final String urlBaiduAddress = "http://api.map.baidu.com/geocoder/v2/?output=json&pois=1";

        //server geocoding address
        public static final String urlProtrackAddress = String.format("https://%s/api/geocode?", Config.HOST);

        /**
         * Example: RootUrl + "method=login" gives the service path followed by "?method=login"; a
         * username parameter would then follow as "&name=value".
         */
        public static final String urlUserLogin = Config.RootUrl + "method=login";
        public static final String urlCheckAppVersion = Config.RootUrl + "method=latestversion";
        public static final String urlCustomerDeviceAndGpsone = Config.RootUrl + "method=customerDeviceAndGpsone";
        public static final String urlMonitor = Config.RootUrl + "method=monitor";

        public static final String urlDeviceAndGpsone = Config.RootUrl + "method=deviceAndGpsone";
        public static final String urlDeviceTrack = Config.RootUrl + "method=track";
        public static final String urlModifypwd = Config.RootUrl + "method=modifypwd";
        public static final String urlPlayBack = Config.RootUrl + "method=playback";

        public static final String urlMyProviderInfo = Config.RootUrl + "method=myProviderInfo";
        public static final String urlSaveOverspeedAlarmInfo = Config.RootUrl + "method=saveOverspeedAlarmInfo";
        /**
         * The field name and the method it sends differ: this calls editAccSwitch, so search by
         * the method string when tracing server calls.
         */
        public static final String urlSaveAccAlarmInfo = Config.RootUrl + "method=editAccSwitch";

        public static final String urlEditdevice = Config.RootUrl + "method=editdevice";
        public static final String urlUploadDeviceImage = Config.RootUrl + "method=uploadVehiclePicture";

        public static final String urlCmdlist = Config.RootUrl + "method=cmdlist";
        public static final String urlSendcmd = Config.RootUrl + "method=sendcmd";
        public static final String urlCmdStatus = Config.RootUrl + "method=cmdstatus";

        public static final String urlGetsos = Config.RootUrl + "method=getsos";
        public static final String urlSetsos = Config.RootUrl + "method=setsos";

        public static final String urlEfencelist = Config.RootUrl + "method=efencelist";
        public static final String urlNewefence = Config.RootUrl + "method=newefence";
        public static final String urlEditefence = Config.RootUrl + "method=editefence";
        public static final String urlSwitchefence = Config.RootUrl + "method=switchefence";
        public static final String urlDeleteefence = Config.RootUrl + "method=deleteefence";

        public static final String urlMyprofile = Config.RootUrl + "method=myprofile";
        public static final String urlEditMyprofile = Config.RootUrl + "method=editprofile";
        public static final String urlEditPortrait = Config.RootUrl + "method=editPortrait";

        public static final String urlAlarmList = Config.RootUrl + "method=alarmList";
        public static final String urlClearallalarm = Config.RootUrl + "method=clearallalarm";
        public static final String urlAlarmsettings = Config.RootUrl + "method=alarmsettings";
        public static final String urlSaveAlarmSettings = Config.RootUrl + "method=saveAlarmSettings";
        public static final String urlAlarmdetail = Config.RootUrl + "method=alarmDetail";
        public static final String urlUnreadAlarmNumber = Config.RootUrl + "method=unreadAlarmNumber";
        public static final String urlSubCustomer = Config.RootUrl + "method=subCustomerList";
        /**
         * A separate method from urlSubCustomer; the two strings differ only by the trailing 2 and
         * call different server methods.
         */
        public static final String urlSubCustomer2 = Config.RootUrl + "method=subCustomerList2";

        public static final String urlCmdlist2 = Config.RootUrl + "method=cmdlist2";
        public static final String urlCmdhistory = Config.RootUrl + "method=cmdhistory";
        public static final String urlTirePressure = Config.RootUrl + "method=tirepressuredetail";

        public static final String urlSearch = Config.RootUrl + "method=search";

        public static final String urlShareList = Config.RootUrl + "method=sharelinkhistory";
        /**
         * Sends method=buildsharelink even though the field says "new". Method strings are passed
         * exactly as written, mixed case included.
         */
        public static final String urlNewShareLink = Config.RootUrl + "method=buildsharelink";
        public static final String urlUpdateShareLinkStatus = Config.RootUrl + "method=updatesharelinkstatus";

        public static final String urlDeleteAlarm = Config.RootUrl + "method=deletealarm";

        public static final String urlEditTimezone = Config.RootUrl + "method=edittimezone";

        public static final String urlGetCustomerSettings = Config.RootUrl + "method=getCustomerSettings";
        public static final String urlSaveCustomerSettings = Config.RootUrl + "method=setCustomerSettings";

        public static final String urlQuicklySetGeoFence = Config.RootUrl + "method=quicklyNewGeofence";

        public static final String urlGetObdData = Config.RootUrl + "method=getObdDataOne";

        public static final String urlSearchCustomerTree = Config.RootUrl + "method=searchcustomertree";

        public static final String urlPoiList = Config.RootUrl + "method=poiList";
        public static final String urlPoiAdd = Config.RootUrl + "method=addPoi";
        public static final String urlPoiEdit = Config.RootUrl + "method=editPoi";
        public static final String urlPoiDelete = Config.RootUrl + "method=deletePoi";

        public static final String urlMessageUnreadCount = Config.RootUrl + "method=unreadMessageCount";
        public static final String urlMessageList = Config.RootUrl + "method=messageList";
        public static final String urlMessageDelete = Config.RootUrl + "method=deleteMessage";
        public static final String urlMessageRead = Config.RootUrl + "method=readMessage";
        public static final String urlMessageDetail = Config.RootUrl + "method=messageDetail";

        public static final String urlSaveDoorAlertSettings = Config.RootUrl + "method=editDoorAlertSwitch";

        public static final String urlPointHistory = Config.RootUrl + "method=pointhistory";
        public static final String urlPointHistoryDetail = Config.RootUrl + "method=pointhistorydetail";

        public static final String urlMoveRechargePoint = Config.RootUrl + "method=moverechargepoint";
        public static final String urlMoveImportPoint = Config.RootUrl + "method=moveimportpoint";

        public static final String urlMovePointAllType = Config.RootUrl + "method=pointMoveAll";

        public static final String urlSummaryInfo = Config.RootUrl + "method=summaryinfo";
        public static final String urlNewCustomer = Config.RootUrl + "method=newcustomer";
        public static final String urlDeviceTypes = Config.RootUrl + "method=devicetypes";
        public static final String urlImportDevice = Config.RootUrl + "method=importdevice";
        public static final String urlResetDevicePasswd = Config.RootUrl + "method=resetdevicepasswd";
        public static final String urlResetCustomerPasswd = Config.RootUrl + "method=resetcustomerpasswd";
        public static final String urlRecharge = Config.RootUrl + "method=recharge";

        public static final String urlMoveDevice = Config.RootUrl + "method=movedevice";
        public static final String urlSellDevice = Config.RootUrl + "method=selldevice";
        public static final String urlMoveCustomer = Config.RootUrl + "method=movecustomer";

        public static final String urlBatchMoveDevices = Config.RootUrl + "method=batchmovedevices";
        public static final String urlBatchSellDevices = Config.RootUrl + "method=batchselldevices";

        /**
         * The method string says customer where the field says account; keep both in mind when
         * searching.
         */
        public static final String urlDeleteVirtualAccountDevices = Config.RootUrl + "method=deletevirtualcustomerdevice";

        public static final String urlSearchDeviceByImei = Config.RootUrl + "method=searchdevicebyimei";
        public static final String urlDeviceDetailByImei = Config.RootUrl + "method=devicedetailbyimei";
        public static final String urlDeviceDetailById = Config.RootUrl + "method=devicedetailbyid";
        public static final String urlCreateDeviceCustomer = Config.RootUrl + "method=createDeviceAccount";

        public static final String urlCardBalance = Config.RootUrl + "method=cardbalance";
        public static final String urlBatchRechargeDevices = Config.RootUrl + "method=batchrechargedevice";

        public static final String urlChangeLifelongImei = Config.RootUrl + "method=changelifelongimei";

        public static final String urlSetPassword = Config.RootUrl + "method=setPassword";

        public static final String urlDealerEditDevice = Config.RootUrl + "method=editdevicebydealer";

        public static final String urlDeleteCustomer = Config.RootUrl + "method=deletecustomer";

        public static final String urlAlertMeta = Config.RootUrl + "method=alertmeta";

        /**
         * Requests relationshipByDeviceId even though the field name mentions a customer list.
         */
        public static final String urlDeviceCustomerList = Config.RootUrl + "method=relationshipByDeviceId";

        public static final String urlFeedback = Config.RootUrl + "method=feedback";

        public static final String urlSupportCall = Config.RootUrl + "method=supportcallList";

        public static final String urlEditFuelSwitch = Config.RootUrl + "method=editFuelSwitch";
        public static final String urlEditAccIdleSwitch = Config.RootUrl + "method=editAccIdleSwitch";
        public static final String urlEditParkingSwitch = Config.RootUrl + "method=editParkingSwitch";
        public static final String urlEditOfflineSwitch = Config.RootUrl + "method=editOfflineSwitch";
        public static final String urlEditIllegaldrivingSwitch = Config.RootUrl + "method=editIllegaldrivingSwitch";
        /**
         * The editXxxSwitch entries above and this getter each call a separate server method, one
         * per setting.
         */
        public static final String urlGetDeviceAlertSettings = Config.RootUrl + "method=getDeviceAlertSettings";

    }

    public static class Config {

        /**
         * A compile-time constant, so code guarded by it in other classes is fixed when those
         * classes are compiled; flipping it needs a full rebuild.
         */
        public static final boolean DEBUG = false;

        public static final String STORE_FOLDER = "GPSAUTO";


        /**
         * Inlined into readers like DEBUG, so a change takes effect only after recompiling them.
         */
        public static final boolean isNordicGPSMap = false;

        /**
         * RootUrl, REPORTDOWNLOAD_URL, urlConfiguration and Urls.urlProtrackAddress are all built
         * from this host, so changing it moves every endpoint at once. The entry in VALIDATE_HOSTS
         * derived from it changes too.
         */
        public static final String HOST = "app2.fleetcloud.example";
        /**
         * HOST.substring(5) drops the first five characters of HOST, which for the shown host are
         * its leading label and dot, leaving the parent domain. A HOST shorter than five
         * characters would throw StringIndexOutOfBoundsException while Config initializes.
         */
        public static String[] VALIDATE_HOSTS =new String[]{
                "fleetcloud.example",
                HOST.substring(5),
                "google.com",
                "baidu.com",
                "statkart.no",
                "development.com",
                "trackpartner.example"
        };

        /**
         * Playback time ranges are limited to 31 days.
         */
        public static final int PlaybackTimeRangeMaxDays = 31;

        /**
         * Built with String.format, so unlike HOST it is not a compile-time constant and is read
         * from Config at run time. That read is what triggers Config's initialization from Urls.
         */
        public static final String RootUrl = String.format("https://%s/App2Service?", HOST);

        /**
         * Ends in '?' like RootUrl, so the first appended parameter needs no '&'.
         */
        public static final String REPORTDOWNLOAD_URL = String.format("https://%s/download/report/file?", HOST);

        /**
         * Built separately from HOST rather than from RootUrl, but it yields the same path with
         * method=config already attached.
         */
        public static final String urlConfiguration = String.format("https://%s/App2Service?method=config", HOST);

        /**
         * GEOCODING_GOOGLE and MAP_TYPE_GOOGLE hold the same string, so an equals check cannot
         * tell which setting a value came from.
         */
        public static final String GEOCODING_GOOGLE = "GOOGLE";

        public static final String GEOCODING_BAIDU = "BAIDU";

        public static final String MAP_TYPE_GOOGLE = "GOOGLE";

        public static final String MAP_TYPE_BAIDU = "BAIDU";

        /**
         * Mixed case, unlike the other map types, and String.equals is case-sensitive, so "MAPBOX"
         * would not match.
         */
        public static final String MAP_TYPE_MAPBOX = "MapBox";



        /**
         * Success is 0, while the NetCode values are five-digit codes, so none of them can be
         * confused with success.
         */
        public static final int NET_SUCCESS_CODE = 0;

        public static final String HTTP_HEADER = "GPSAUTO";

        /**
         * At most three login accounts.
         */
        public static final int MaxLoginAccount = 3;

        public static final int PlayBackMinSpeed = 2;

    }

    /**
     * The three codes 10002, 10003 and 10015 are distinct and none equals NET_SUCCESS_CODE.
     */
    public static class NetCode {
        public static final int LOGIN_TIMEOUT = 10002;
        public static final int NOT_LOGIN_YET = 10003;
        public static final int PWD_CHANGED = 10015;
    }

    public static class H5Urls {
    }

    /**
     * Account types 2 and 9 are distinct, so a comparison picks out exactly one of them.
     */
    public static class ConfigUser {
        public static final int AccountTypeAccs = 2;
        public static final int AccountTypeDevice = 9;

    }


    /**
     * String.split treats its argument as a regular expression; ',' and ';' are not
     * metacharacters, so both separators split literally.
     */
    public static class DeviceConfig {
        public static final String SplitStr = ",";
        public static final String SplitStrM = ";";

        /**
         * Fixed at 99.
         */
        public static final int ArmUnreadCount = 99;

        public static final int EfenceTypeCircle = 2;
        public static final int EfenceTypeDbx = 3;
        /**
         * The default radius of 200 lies inside the 5000 maximum, so a new circle starts out valid
         * against that limit.
         */
        public static final int EfenceCircleRMax = 5000;
        public static final int EfenceCircleRDefault = 200;
    }

    /**
     * Codes run from 1 to 12 with no gaps, and 0 is not assigned.
     */
    public static class PoiType {
        public static final int Default = 1;
        public static final int Home = 2;
        public static final int Company = 3;
        public static final int Oil = 4;
        public static final int Fix = 5;
        public static final int Parking = 6;
        public static final int Restarea = 7;
        public static final int Flag1 = 8;
        public static final int Flag2 = 9;
        public static final int Warning = 10;
        public static final int Danger = 11;
        public static final int Safety = 12;
    }

    /**
     * Codes fall in three runs, 11–13, 20–30 and 33–38; 14 to 19, 31 and 32 are not assigned, so a
     * value from those ranges matches no icon here.
     */
    public static class IconType {

        public static final int IconTypePerson = 11;
        public static final int IconTypeDefault = 12;
        public static final int IconTypePet = 13;

        public static final int IconTypeArrow = 20;
        public static final int IconTypeCzc = 21;
        public static final int IconTypeCar = 22;
        public static final int IconTypeMoto = 23;
        public static final int IconTypeSmallHc = 24;
        public static final int IconTypeBigHc = 25;
        public static final int IconTypeDb = 26;
        public static final int IconTypeJbc = 27;
        public static final int IconTypeChache = 28;
        public static final int IconTypeShengjiangji = 29;
        public static final int IconTypeWajueji = 30;
        public static final int IconTypeShip = 33;
        public static final int IconTypeSuv = 34;
        public static final int IconTypePika = 35;
        public static final int IconTypeMianbaoche = 36;
        public static final int IconTypeVan = 37;
        public static final int IconTypeTuoche = 38;

    }

    /**
     * Codes start at 1, as in the other unit classes below, so a default int 0 matches no unit.
     */
    public static class MileageUnit {
        public static final int KM = 1;
        public static final int MILE = 2;
    }

    /**
     * Three codes, 1 to 3; 0 is not assigned.
     */
    public static class FuelEfficiencyUnit {
        public static final int L100km = 1;
        public static final int MileUsGal = 2;
        public static final int MileUkGal = 3;
    }

    /**
     * PSI, BAR and KPA are 1 to 3.
     */
    public static class PressureUnit {
        public static final int PSI = 1;
        public static final int BAR = 2;
        public static final int KPA = 3;
    }

    /**
     * The codes line up with FuelEfficiencyUnit: 1 is litres, and 2 and 3 are the US and UK
     * gallons.
     */
    public static class VolumeUnit {
        public static final int L = 1;
        public static final int US_GAL = 2;
        public static final int UK_GAL = 3;
    }

    public static class TemperatureUnit {
        public static final int C = 1;
        public static final int F = 2;
    }

    /**
     * Customer is 1 and Device is 2.
     */
    public static class SearchType {
        public static final int Customer = 1;
        public static final int Device = 2;
    }

    /**
     * Three account kinds, coded 1 to 3.
     */
    public static class CustomerType {
        public static final int Dealer = 1;
        public static final int EndUser = 2;
        public static final int Virtual = 3;
    }

    /**
     * Alarm is 1 and message is 2.
     */
    public static class PushMessageType {
        public static final int ALARM = 1;
        public static final int MESSAGE = 2;
    }

    public static class ReportTaskRunType {
        public static final int Schedule = 1;
        public static final int Single = 2;
    }

    /**
     * DTC_CONFIRMED and DTC_UNCONFIRMED sit directly in Constants rather than in a nested class,
     * so reading them does not initialize any nested class.
     */
    public static final int DTC_CONFIRMED = 1;
    public static final int DTC_UNCONFIRMED = 2;

    /**
     * The two report file formats are coded 1 and 2.
     */
    public static final int ReportFile_EXCEL = 1;
    public static final int ReportFile_PDF = 2;


    /**
     * The codes after ReportType are derived from it: AlertType 101, Devices 102, DriveBehavior
     * 103, DeviceDetail 104. Changing the base shifts all four together.
     */
    public static class RequestCode {
        public static final int ReportType = 100;
        public static final int AlertType = ReportType + 1;
        public static final int Devices = ReportType + 2;
        public static final int DriveBehavior = ReportType + 3;
        public static final int DeviceDetail = ReportType + 4;



        /**
         * 900 lies far from the 100–104 block, so it cannot collide with those codes.
         */
        public static final int PushNotification = 900;


    }


    /**
     * mileageReport is declared last but holds 2, filling the gap between runOverview (1) and
     * stayStat (3), so the codes cover 1 to 17 without duplicates.
     */
    public static class ReportType {
        public static final int runOverview = 1;
        public static final int stayStat = 3;

        public static final int accOverview = 4;
        public static final int accReport = 5;
        public static final int accIdleReport = 6;

        public static final int tripReport = 7;
        public static final int overspeedTimeReport = 8;
        public static final int dtcReport = 9;
        public static final int tripFuelOverview = 10;
        public static final int tripFuelDetail = 11;

        public static final int drivingOverview = 12;
        public static final int drivingReport = 13;
        public static final int drivingDetails = 14;

        public static final int alarmTotal = 15;
        public static final int alarmReport = 16;
        public static final int alarmDetail = 17;

        public static final int mileageReport = 2;
    }


    /**
     * The four card kinds are coded 1 to 4.
     */
    public static class CardType {
        public static final int importNormal = 1;
        public static final int rechargeOneYear = 2;
        public static final int rechargeLifelong = 3;
        public static final int importLifelong = 4;
    }

    /**
     * Codes 1 to 6, one per card operation.
     */
    public static class CardOperation {
        public static final int Create = 1;
        public static final int TransferOut = 2;
        public static final int Use = 3;
        public static final int TransferIn = 4;
        public static final int ReturnIn = 5;
        public static final int ReturnOut = 6;
    }

    /**
     * Page codes 1 to 9 are distinct.
     */
    public static class PageCode {
        public static final int ImportDevices = 1;
        public static final int DeviceTypes = 2;
        public static final int DeviceDetail = 3;
        public static final int DeviceIcons = 4;
        public static final int CustomerDetail = 5;
        public static final int TimezoneSelect = 6;
        public static final int AddCustomer = 7;
        public static final int SubCustomerList = 8;
        public static final int MoveImportCard = 9;
    }

    /**
     * NorskTopokart (4) follows the three standard map types.
     */
    public static class GoogleMapType {
        public static final int STREET = 1;
        public static final int HYBRID = 2;
        public static final int TERRAIN = 3;
        public static final int NorskTopokart = 4;
    }

    /**
     * Unlike the unit classes, 0 here is a real value (OFF), so an unset int reads as OFF.
     */
    public static class EngineIdle {
        public static final int ON = 1;
        public static final int OFF = 0;
    }

    /**
     * Four contact kinds, coded 1 to 4.
     */
    public static class SupportCallType {
        public static final int PHONE = 1;
        public static final int SMS = 2;
        public static final int EMAIL = 3;
        public static final int OTHER_CONTACT_INFO = 4;
    }
}
