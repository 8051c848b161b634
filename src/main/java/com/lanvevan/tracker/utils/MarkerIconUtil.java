/*
 * Maps numeric codes from device data to Android resource ids: alarm codes to text and icons,
 * report types and compass headings to text, file formats and POI types to icons, and a device's
 * icon type plus motion status to list and map marker drawables. Every method is static and reads
 * only its arguments, the arrays declared at the top and constants, so calls need no set-up or
 * order. Each lookup ends in a fallback resource instead of throwing. The two four-argument
 * methods share one status scheme, so a new icon type or status usually needs a case in both.
 */
package com.lanvevan.tracker.utils;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;

/**
 * Has no instance fields or constructor logic. Every member is static, so it is used only through
 * the class name.
 */
public class MarkerIconUtil {
    /**
     * The array index is the alarm code, so entry 0 is the unknown text and code n reads entry n.
     * Inserting or removing an entry shifts every later code onto the wrong text. The array holds
     * 28 ids, while getArmIconByType has icons only for codes 1 to 18.
     */
    public static int[] ALARMS = new int[]{R.string.unknownAlarm,
            R.string.sosAlarm,//sos//
            R.string.lowBatteryAlarm,//心跳报警(低电)//
            R.string.powerDisconnectAlarm, //(断电报警)//
            R.string.vibrationAlarm, //震动报警//
            R.string.geoFenceInAlarm, //进入电子围栏报警//
            R.string.geoFenceOutAlarm, //离开电子围栏报警//
            R.string.speedingAlarm,//超速报警//
            R.string.carMoveAlarm,
            R.string.engineOn,//开启//
            R.string.engineOff,//关闭//
            R.string.tireTemperatureAlarm,//胎温高//
            R.string.tireLeakPressureAlarm, //漏气 //
            R.string.tireLowPressureAlarm, //胎压低//
            R.string.tireHighPressureAlarm,  //高压//
            R.string.gpsDeadZoneInAlarm,//进入盲区//
            R.string.gpsDeadZoneOutAlarm,//脱出盲区//
            R.string.obdDtcAlarm,  //OBD故障码//
            R.string.disassembleAlarm, //拆机//
            R.string.powerOffAlarm, //主电关机//
            R.string.collisionAlarm,//碰撞//
            R.string.dropAlarm,
            R.string.routeAlarm,  //路线旅程//
            R.string.rapidAccelerationAlarm,//急加速//
            R.string.rapidDecelerationAlarm,//急减速//
            R.string.sharpTurnAlarm,//急转弯//
            R.string.dooropenAlarm,
            R.string.doorcloseAlarm,
    };

    /**
     * Holds 17 ids in a fixed order, read through getReportTypeDisplay with type - 1. Report type
     * 1 is runOverview and type 17 is alarmDetail. Reordering changes which text every report type
     * shows.
     */
    public static int [] ReportType=new int[]{R.string.runOverview, R.string.mileageReport, R.string.stayStat, R.string.accOverview,
            R.string.accReport, R.string.accIdleReport, R.string.tripReport, R.string.overspeedTimeReport,
            R.string.dtcReport, R.string.tripFuelOverview, R.string.tripFuelDetail, R.string.drivingOverview,
            R.string.drivingReport, R.string.drivingDetails, R.string.alarmTotal, R.string.alarmReport, R.string.alarmDetail};

    /**
     * Holds five ids in a fixed order. Unlike ReportType, no accessor here checks bounds, so code
     * indexing it directly must stay within 0..4 or it gets an ArrayIndexOutOfBoundsException.
     */
    public static int [] DriveBehaviorType=new int[]{R.string.rapidAcceleration, R.string.rapidDeceleration,
            R.string.sharpChangeLane, R.string.sharpTurn, R.string.fatigueDriving};

    /**
     * Returns ALARMS[type] after a range check. Code 7 gives speedingAlarm and code 27 gives
     * doorcloseAlarm. Code 0 also gives unknownAlarm, but from the array's first entry rather than
     * from the guard.
     */
    public static int getArmTxtIdByType(int type) {
        // Negative codes and codes past the last entry (28 or more with the 28 entries here) show
        // the unknown-alarm text instead of throwing.
        if (type < 0 || type >= ALARMS.length) {
            return R.string.unknownAlarm;
        }
        // The guard above keeps this index within 0..27, so no exception can come from here.
        return ALARMS[type];
    }

    // report types are 1-based
    public static int getReportTypeDisplay(int type){
        // The guard rejects 0, negatives and anything past 17, and shows the generic report text.
        // For example, type 0 or 18 gives R.string.report.
        if(type<1|| type>ReportType.length)return R.string.report;
        // Subtracting one turns the 1-based type into a 0-based index. Type 1 reads index 0,
        // runOverview, and type 17 reads index 16, alarmDetail.
        return ReportType[type-1];
    }

    // person (11), default (12) and pet (13) icons are never rotated
    public static boolean deviceIconNeedRotateOnMap(int type,int markerImgId){
        // The three type checks turn rotation off whatever the marker is. The marker check also
        // catches icon types that getMarkerImgId sends to its default branch: such a device shows
        // marker_default_stop when static with engineStatus not 1, so it stays upright then, but
        // it is rotated while moving because marker_default_run passes this test.
        if (type==Constants.IconType.IconTypeDefault|| type==Constants.IconType.IconTypePerson|| type==Constants.IconType.IconTypePet|| markerImgId==R.drawable.marker_default_stop){
            return false;
        }
        // Every other combination is rotated, including offline and overspeed markers.
        return true;
    }

    /**
     * Codes 1 to 18 each have their own drawable. Code 0, negatives, and codes 19 to 27, which
     * ALARMS still has text for, all fall through to arm_unknow. A new alarm code therefore shows
     * text before it shows its own icon, unless a case is added here.
     */
    public static int getArmIconByType(int type) {
        switch (type) {
            case 1:
                return R.drawable.arm_sos;
            case 2:
                return R.drawable.arm_low;
            case 3:
                return R.drawable.arm_down;
            case 4:
                return R.drawable.arm_zd;
            case 5:
                return R.drawable.arm_in_lan;
            case 6:
                return R.drawable.arm_over_lan;
            case 7:
                return R.drawable.arm_over;
            case 8:
                return R.drawable.arm_cai_move;
            case 9:
                return R.drawable.arm_accon;
            case 10:
                return R.drawable.arm_accoff;
            case 11:
                return R.drawable.arm_tiretemperature;
            case 12:
                return R.drawable.arm_tireleak;
            case 13:
                return R.drawable.arm_tirelow;
            case 14:
                return R.drawable.arm_tirehigh;
            case 15:
                return R.drawable.arm_gpsblindin;
            case 16:
                return R.drawable.arm_gpsblindout;
            case 17:
                return R.drawable.arm_obd;
            case 18:
                return R.drawable.arm_disassemble;
            // This default catches every value not listed above, so the method never throws and
            // always returns a drawable id.
            default:
                return R.drawable.arm_unknow;

        }
    }

    /**
     * Splits the circle into eight 45-degree sectors centred on the compass points. The int is
     * promoted to double for each comparison, and because the bounds end in .5 every integer falls
     * in exactly one sector. For example, 22 gives north, 23 gives northeast, 337 gives northwest
     * and 338 gives north.
     */
    public static int getDirectionResId(int direction) {
        // Every integer satisfies one of the branches below, so this initial value is always
        // overwritten. It serves only as a definite assignment for the compiler.
        int ret = R.string.north;
        // The north sector wraps through zero, so it is the only one tested with OR. The input is
        // not normalised, so -90 counts as below 22.5 and 450 counts as above 337.5, and both give
        // north.
        if (direction >= 337.5 || direction < 22.5) {
            ret = R.string.north;
        } else if (direction >= 22.5 && direction < 67.5) {
            ret = R.string.northeast;
        } else if (direction >= 67.5 && direction < 112.5) {
            ret = R.string.east;
        } else if (direction >= 112.5 && direction < 157.5) {
            ret = R.string.southeast;
        } else if (direction >= 157.5 && direction < 202.5) {
            ret = R.string.south;
        } else if (direction >= 202.5 && direction < 247.5) {
            ret = R.string.southwest;
        } else if (direction >= 247.5 && direction < 292.5) {
            ret = R.string.west;
        } else if (direction >= 292.5 && direction < 337.5) {
            ret = R.string.northwest;
        }
        return ret;
    }

    /**
     * Only the PDF format changes the result. Every other value, known or not, gets the Excel
     * icon.
     */
    public static int getFileIcon(int format) {
        int ret = R.drawable.icon_file_excel;
        // Case labels in a Java switch must be distinct compile-time constants, so the two report
        // file format constants cannot share a value.
        switch (format) {
            case Constants.ReportFile_EXCEL:
                ret = R.drawable.icon_file_excel;
                break;
            case Constants.ReportFile_PDF:
                ret = R.drawable.icon_file_pdf;
                break;
        }
        return ret;
    }

    /**
     * Matches the type against eleven POI constants and returns icons 2 to 12 for them. Any other
     * value gets icon_poi_1.
     */
    public static int getPoiIcon(int type) {
        int ret = R.drawable.icon_poi_1;
        // This is an if-chain rather than a switch, so it is tested top to bottom and the first
        // equal constant wins. If two PoiType constants shared a value, the later icon could never
        // be returned.
        if (type == Constants.PoiType.Home) {
            ret = R.drawable.icon_poi_2;
        } else if (type == Constants.PoiType.Company) {
            ret = R.drawable.icon_poi_3;
        } else if (type == Constants.PoiType.Oil) {
            ret = R.drawable.icon_poi_4;
        } else if (type == Constants.PoiType.Fix) {
            ret = R.drawable.icon_poi_5;
        } else if (type == Constants.PoiType.Parking) {
            ret = R.drawable.icon_poi_6;
        } else if (type == Constants.PoiType.Restarea) {
            ret = R.drawable.icon_poi_7;
        } else if (type == Constants.PoiType.Flag1) {
            ret = R.drawable.icon_poi_8;
        } else if (type == Constants.PoiType.Flag2) {
            ret = R.drawable.icon_poi_9;
        } else if (type == Constants.PoiType.Warning) {
            ret = R.drawable.icon_poi_10;
        } else if (type == Constants.PoiType.Danger) {
            ret = R.drawable.icon_poi_11;
        } else if (type == Constants.PoiType.Safety) {
            ret = R.drawable.icon_poi_12;
        }
        return ret;
    }

    /**
     * Returns the list icon for a device with no valid status. It gives the same id as the offline
     * branch of the four-argument getStatusImgId for every type except pet. Pet has no case here,
     * so it falls to the default car icon, while the four-argument method gives
     * device_pet_unavailable.
     */
    public static int getStatusNoVaImgId(int deviceType) {
        int ret = R.drawable.device_car_unselect;
        // Each case overwrites ret, so the initial value above only matters if the switch were
        // left without a default.
        switch (deviceType) {
            case Constants.IconType.IconTypeCar: {
                ret = R.drawable.device_car_unselect;
            }
            break;
            case Constants.IconType.IconTypeArrow: {
                ret = R.drawable.device_arrow_offline;
            }
            break;
            case Constants.IconType.IconTypePerson: {
                ret = R.drawable.device_persion_unselect;
            }
            break;
            case Constants.IconType.IconTypeDefault: {
                ret = R.drawable.device_default_unselect;
            }
            break;
            case Constants.IconType.IconTypeMoto: {
                ret = R.drawable.device_noto_unselect;
            }
            break;
            case Constants.IconType.IconTypeCzc: {
                ret = R.drawable.device_czc_unselect;
            }
            break;
            case Constants.IconType.IconTypeSmallHc: {
                ret = R.drawable.device_hc_small_unselect;
            }
            break;
            case Constants.IconType.IconTypeBigHc: {
                ret = R.drawable.device_hc_big_unselect;
            }
            break;
            case Constants.IconType.IconTypeDb: {
                ret = R.drawable.device_db_unselect;
            }
            break;
            case Constants.IconType.IconTypeJbc:
                ret = R.drawable.device_jbc_offline;
                break;
            case Constants.IconType.IconTypeChache:
                ret = R.drawable.device_cc_offline;
                break;
            case Constants.IconType.IconTypeShengjiangji:
                ret = R.drawable.device_sjj_offline;
                break;
            case Constants.IconType.IconTypeWajueji:
                ret = R.drawable.device_wjj_offline;
                break;
            case Constants.IconType.IconTypeShip:
                ret = R.drawable.device_ship_unselect;
                break;
            case Constants.IconType.IconTypeSuv:
                ret = R.drawable.device_suv_offline_flat;
                break;
            case Constants.IconType.IconTypePika:
                ret = R.drawable.device_pickup_offline_flat;
                break;
            case Constants.IconType.IconTypeMianbaoche:
                ret = R.drawable.device_mpv_offline_flat;
                break;
            case Constants.IconType.IconTypeVan:
                ret = R.drawable.device_van_offline_flat;
                break;
            case Constants.IconType.IconTypeTuoche:
                ret = R.drawable.device_trailer_offline_flat;
                break;
            // Unlisted types, including pet, draw as the offline car, so a new icon type shows as
            // a car until it gets a case here.
            default: {
                ret = R.drawable.device_car_unselect;
            }
            break;
        }
        return ret;
    }

    /**
     * Returns the static list icon for a type, with no status input. For every type it returns the
     * same id as getStatusImgId(2, type, 0, 0): the static branch with the engine not idling and
     * accStatus not 1. That means it gives the blue icon for the two accStatus-driven types and
     * the car icon for unknown types.
     */
    public static int getStatusImgId(int deviceType) {
        int ret = R.drawable.device_car_normal;
        switch (deviceType) {
            case Constants.IconType.IconTypeCar: {
                ret = R.drawable.device_car_normal;
            }
            break;
            case Constants.IconType.IconTypePerson: {
                ret = R.drawable.device_persion_normal;
            }
            break;
            case Constants.IconType.IconTypeDefault: {
                ret = R.drawable.device_default_normal;
            }
            break;
            // Pet uses its stop drawable as its static icon, which matches the pet static branch
            // of the four-argument method.
            case Constants.IconType.IconTypePet: {
                ret = R.drawable.device_pet_stop;
            }
            break;
            case Constants.IconType.IconTypeMoto: {
                ret = R.drawable.device_noto_normal;
            }
            break;
            case Constants.IconType.IconTypeCzc: {
                ret = R.drawable.device_czc_normal;
            }
            break;
            case Constants.IconType.IconTypeSmallHc: {
                ret = R.drawable.device_hc_small_normal;
            }
            break;
            case Constants.IconType.IconTypeBigHc: {
                ret = R.drawable.device_hc_big_normal;
            }
            break;
            case Constants.IconType.IconTypeDb: {
                ret = R.drawable.device_db_normal;
            }
            break;
            case Constants.IconType.IconTypeJbc:
                ret = R.drawable.device_jbc_blue;
                break;
            case Constants.IconType.IconTypeChache:
                ret = R.drawable.device_cc_blue;
                break;
            case Constants.IconType.IconTypeShengjiangji:
                ret = R.drawable.device_sjj_blue;
                break;
            case Constants.IconType.IconTypeWajueji:
                ret = R.drawable.device_wjj_blue;
                break;
            case Constants.IconType.IconTypeArrow:
                ret = R.drawable.device_arrow_static;
                break;
            case Constants.IconType.IconTypeShip:
                ret = R.drawable.device_ship_normal;
                break;
            case Constants.IconType.IconTypeSuv:
                ret = R.drawable.device_suv_static_flat;
                break;
            case Constants.IconType.IconTypePika:
                ret = R.drawable.device_pickup_static_flat;
                break;
            case Constants.IconType.IconTypeMianbaoche:
                ret = R.drawable.device_mpv_static_flat;
                break;
            case Constants.IconType.IconTypeVan:
                ret = R.drawable.device_van_static_flat;
                break;
            case Constants.IconType.IconTypeTuoche:
                ret = R.drawable.device_trailer_static_flat;
                break;
            // Like the status version, unknown types fall back to the car set rather than the
            // default-device set.
            default: {
                ret = R.drawable.device_car_normal;
            }
            break;
        }
        return ret;
    }

    // carStatus: 2 static, 3 moving, 5 overspeed, anything else offline; engineStatus 1 means engine idling
    public static int getStatusImgId(int carStatus, int iconType, int accStatus, int engineStatus) {
        // Every case and every nested branch assigns ret, so this starting value is never what
        // gets returned. The switch picks the drawable family from iconType, and the nested
        // if-chain picks the state within it.
        int ret = R.drawable.device_car_unselect;
        // Within each type, carStatus is checked for 2, then 3, then 5. Any other value, such as
        // 0, 1, 4 or a negative, reaches the final else and gets the offline or unselected icon.
        // For all types except the two read through accStatus, accStatus is never read.
        switch (iconType) {
            case Constants.IconType.IconTypeCar: {
                // Only the static state looks at a second flag. For example, carStatus 2 with
                // engineStatus 1 gives device_car_engineidle, and carStatus 2 with engineStatus 0
                // gives device_car_normal. When carStatus is 3 or 5, engineStatus has no effect.
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_car_engineidle;
                    } else {
                        ret = R.drawable.device_car_normal;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_car_run;
                } else if (carStatus == 5) {
                    // Status 5 maps to the drawable named stop for this and several other types.
                    // The names do not line up with the status meanings, so keep the
                    // status-to-drawable pairs as they are when editing.
                    ret = R.drawable.device_car_stop;
                } else {
                    ret = R.drawable.device_car_unselect;
                }
            }
            break;
            case Constants.IconType.IconTypePerson: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_persion_engineidle;
                    } else {
                        ret = R.drawable.device_persion_normal;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_persion_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_persion_stop;
                } else {
                    ret = R.drawable.device_persion_unselect;
                }
            }
            break;
            case Constants.IconType.IconTypeDefault: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_default_engineidle;
                    } else {
                        ret = R.drawable.device_default_normal;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_default_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_default_stop;
                } else {
                    ret = R.drawable.device_default_unselect;
                }
            }
            break;
            // Pet follows the same branch shape as car, but with pet drawables for each state,
            // ending in device_pet_unavailable for any unmatched status.
            case Constants.IconType.IconTypePet: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_pet_engineidle;
                    } else {
                        ret = R.drawable.device_pet_stop;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_pet_moving;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_pet_speeding;
                } else {
                    ret = R.drawable.device_pet_unavailable;
                }
            }
            break;
            case Constants.IconType.IconTypeMoto: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_noto_engineidle;
                    } else {
                        ret = R.drawable.device_noto_normal;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_noto_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_noto_stop;
                } else {
                    ret = R.drawable.device_noto_unselect;
                }
            }
            break;
            case Constants.IconType.IconTypeCzc: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_czc_engineidle;
                    } else {
                        ret = R.drawable.device_czc_normal;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_czc_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_czc_stop;
                } else {
                    ret = R.drawable.device_czc_unselect;
                }
            }
            break;
            case Constants.IconType.IconTypeSmallHc: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_hc_small_engineidle;
                    } else {
                        ret = R.drawable.device_hc_small_normal;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_hc_small_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_hc_small_stop;
                } else {
                    ret = R.drawable.device_hc_small_unselect;
                }
            }
            break;
            case Constants.IconType.IconTypeBigHc: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_hc_big_engineidle;
                    } else {
                        ret = R.drawable.device_hc_big_normal;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_hc_big_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_hc_big_stop;
                } else {
                    ret = R.drawable.device_hc_big_unselect;
                }
            }
            break;
            case Constants.IconType.IconTypeDb: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_db_engineidle;
                    } else {
                        ret = R.drawable.device_db_normal;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_db_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_db_stop;
                } else {
                    ret = R.drawable.device_db_unselect;
                }
            }
            break;
            // This and the next three types use colour-named drawables: blue for static, green for
            // moving, red for status 5, and a separate offline icon for anything else.
            case Constants.IconType.IconTypeJbc: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_jbc_engineidle;
                    } else {
                        ret = R.drawable.device_jbc_blue;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_jbc_green;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_jbc_red;
                } else {
                    ret = R.drawable.device_jbc_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeChache: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_cc_engineidle;
                    } else {
                        ret = R.drawable.device_cc_blue;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_cc_green;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_cc_red;
                } else {
                    ret = R.drawable.device_cc_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeShengjiangji: {
                if (carStatus == 2) {
                    // This type and 30 ignore engineStatus and use accStatus instead. accStatus 1
                    // while static shows the same green icon as moving.
                    if (accStatus == 1) {
                        // Because static with accStatus 1 shares the moving icon, carStatus 2 with
                        // accStatus 1 and carStatus 3 cannot be told apart from the icon alone.
                        ret = R.drawable.device_sjj_green;
                    } else {
                        ret = R.drawable.device_sjj_blue;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_sjj_green;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_sjj_red;
                } else {
                    ret = R.drawable.device_sjj_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeWajueji: {
                if (carStatus == 2) {
                    if (accStatus == 1) {
                        ret = R.drawable.device_wjj_green;
                    } else {
                        ret = R.drawable.device_wjj_blue;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_wjj_green;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_wjj_red;
                } else {
                    ret = R.drawable.device_wjj_offline;
                }
            }
            break;
            // Arrow follows the engineStatus rule like car, and only its drawable names differ.
            case Constants.IconType.IconTypeArrow: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_arrow_accidle;
                    } else {
                        ret = R.drawable.device_arrow_static;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_arrow_moving;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_arrow_overspeed;
                } else {
                    ret = R.drawable.device_arrow_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeShip: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_ship_engineidle;
                    } else {
                        ret = R.drawable.device_ship_normal;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_ship_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_ship_stop;
                } else {
                    ret = R.drawable.device_ship_unselect;
                }
            }
            break;
            // This and the four types after it use the flat variants of their list drawables. The
            // map marker method uses the plain variants for them instead.
            case Constants.IconType.IconTypeSuv: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_suv_accidle_flat;
                    } else {
                        ret = R.drawable.device_suv_static_flat;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_suv_moving_flat;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_suv_overspeed_flat;
                } else {
                    ret = R.drawable.device_suv_offline_flat;
                }
            }
            break;
            case Constants.IconType.IconTypePika: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_pickup_accidle_flat;
                    } else {
                        ret = R.drawable.device_pickup_static_flat;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_pickup_moving_flat;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_pickup_overspeed_flat;
                } else {
                    ret = R.drawable.device_pickup_offline_flat;
                }
            }
            break;
            case Constants.IconType.IconTypeMianbaoche: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_mpv_accidle_flat;
                    } else {
                        ret = R.drawable.device_mpv_static_flat;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_mpv_moving_flat;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_mpv_overspeed_flat;
                } else {
                    ret = R.drawable.device_mpv_offline_flat;
                }
            }
            break;
            case Constants.IconType.IconTypeVan: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_van_accidle_flat;
                    } else {
                        ret = R.drawable.device_van_static_flat;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_van_moving_flat;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_van_overspeed_flat;
                } else {
                    ret = R.drawable.device_van_offline_flat;
                }
            }
            break;
            case Constants.IconType.IconTypeTuoche: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_trailer_accidle_flat;
                    } else {
                        ret = R.drawable.device_trailer_static_flat;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_trailer_moving_flat;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_trailer_overspeed_flat;
                } else {
                    ret = R.drawable.device_trailer_offline_flat;
                }
            }
            break;
            // Unknown types fall back to the car set,
            // so a new type needs its own case or it will draw as a car.
            default: {
                // The fallback still applies the full status scheme, so an unknown type shows
                // engine idle, moving, status 5 and offline, all with car drawables.
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.device_car_engineidle;
                    } else {
                        ret = R.drawable.device_car_normal;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.device_car_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.device_car_stop;
                } else {
                    ret = R.drawable.device_car_unselect;
                }
            }
            break;
        }
        return ret;
    }

    // carStatus: 2 static, 3 moving, 5 overspeed, anything else offline; engineStatus 1 means engine idling
    public static int getMarkerImgId(int carStatus, int iconType, int accStatus, int engineStatus) {
        // Every branch below assigns ret, so this initial offline marker is never returned as it
        // stands.
        int ret = R.drawable.marker_default_offline;
        // The branch shape matches the four-argument getStatusImgId: carStatus 2, 3 and 5 are
        // checked in order, with engineStatus or accStatus read only in the static state. The
        // difference is that the ids are map marker drawables and there is no case for
        // IconTypeDefault.
        switch (iconType) {
            // Here the car's plain static state uses marker_car_stop, and status 5 uses
            // marker_car_over.
            case Constants.IconType.IconTypeCar: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_car_engineidle;
                    } else {
                        ret = R.drawable.marker_car_stop;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_car_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_car_over;
                } else {
                    ret = R.drawable.marker_car_offline;
                }
            }
            break;
            case Constants.IconType.IconTypePerson: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_persion_engineidle;
                    } else {
                        ret = R.drawable.marker_persion_stop;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_persion_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_persion_over;
                } else {
                    ret = R.drawable.marker_persion_offline;
                }
            }
            break;
            // Pet has its own marker set here, yet deviceIconNeedRotateOnMap turns rotation off
            // for the pet type whatever marker this returns.
            case Constants.IconType.IconTypePet: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_pet_engineidle;
                    } else {
                        ret = R.drawable.marker_pet_stop;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_pet_moving;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_pet_speeding;
                } else {
                    ret = R.drawable.marker_pet_unavailable;
                }
            }
            break;
            case Constants.IconType.IconTypeMoto: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_moto_engineidle;
                    } else {
                        ret = R.drawable.marker_moto_stop;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_moto_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_moto_over;
                } else {
                    ret = R.drawable.marker_moto_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeCzc: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_czc_engineidle;
                    } else {
                        ret = R.drawable.marker_czc_stop;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_czc_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_czc_over;
                } else {
                    ret = R.drawable.marker_czc_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeSmallHc: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_hc_small_engineidle;
                    } else {
                        ret = R.drawable.marker_hc_small_stop;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_hc_small_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_hc_small_over;
                } else {
                    ret = R.drawable.marker_hc_small_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeBigHc: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_hc_big_engineidle;
                    } else {
                        ret = R.drawable.marker_hc_big_stop;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_hc_big_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_hc_big_over;
                } else {
                    ret = R.drawable.marker_hc_big_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeDb: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_db_engineidle;
                    } else {
                        ret = R.drawable.marker_db_stop;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_db_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_db_over;
                } else {
                    ret = R.drawable.marker_db_offline;
                }
            }
            break;
            // Offline for this type is marker_jbc_gray, while the next type uses an offline-named
            // drawable, so the fourth state is not named the same way across the colour-coded
            // types.
            case Constants.IconType.IconTypeJbc: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_jbc_engineidle;
                    } else {
                        ret = R.drawable.marker_jbc_blue;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_jbc_green;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_jbc_red;
                } else {
                    ret = R.drawable.marker_jbc_gray;
                }
            }
            break;
            case Constants.IconType.IconTypeChache: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_cc_engineidle;
                    } else {
                        ret = R.drawable.marker_cc_blue;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_cc_green;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_cc_red;
                } else {
                    ret = R.drawable.marker_cc_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeShengjiangji: {
                if (carStatus == 2) {
                    // As with the list icon, this type and 30 read accStatus rather than
                    // engineStatus when static.
                    if (accStatus == 1) {
                        // Static with accStatus 1 gives the same green marker as moving, the same
                        // pairing the list icons use.
                        ret = R.drawable.marker_sjj_green;
                    } else {
                        ret = R.drawable.marker_sjj_blue;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_sjj_green;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_sjj_red;
                } else {
                    ret = R.drawable.marker_sjj_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeWajueji: {
                if (carStatus == 2) {
                    if (accStatus == 1) {
                        ret = R.drawable.marker_wjj_green;
                    } else {
                        ret = R.drawable.marker_wjj_blue;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_wjj_green;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_wjj_red;
                } else {
                    ret = R.drawable.marker_wjj_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeShip: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_ship_engineidle;
                    } else {
                        ret = R.drawable.marker_ship_stop;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_ship_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_ship_over;
                } else {
                    ret = R.drawable.marker_ship_offline;
                }
            }
            break;
            // Arrow markers use the flat variants, while the list icons for arrow use non-flat
            // names. The pattern is reversed compared with the next five types.
            case Constants.IconType.IconTypeArrow: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_arrow_accidle_flat;
                    } else {
                        ret = R.drawable.marker_arrow_static_flat;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_arrow_moving_flat;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_arrow_overspeed_flat;
                } else {
                    ret = R.drawable.marker_arrow_offline_flat;
                }
            }
            break;
            case Constants.IconType.IconTypeSuv: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_suv_accidle;
                    } else {
                        ret = R.drawable.marker_suv_static;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_suv_moving;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_suv_overspeed;
                } else {
                    ret = R.drawable.marker_suv_offline;
                }
            }
            break;
            case Constants.IconType.IconTypePika: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_pickup_accidle;
                    } else {
                        ret = R.drawable.marker_pickup_static;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_pickup_moving;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_pickup_overspeed;
                } else {
                    ret = R.drawable.marker_pickup_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeMianbaoche: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_mpv_accidle;
                    } else {
                        ret = R.drawable.marker_mpv_static;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_mpv_moving;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_mpv_overspeed;
                } else {
                    ret = R.drawable.marker_mpv_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeVan: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_van_accidle;
                    } else {
                        ret = R.drawable.marker_van_static;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_van_moving;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_van_overspeed;
                } else {
                    ret = R.drawable.marker_van_offline;
                }
            }
            break;
            case Constants.IconType.IconTypeTuoche: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_trailer_accidle;
                    } else {
                        ret = R.drawable.marker_trailer_static;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_trailer_moving;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_trailer_overspeed;
                } else {
                    ret = R.drawable.marker_trailer_offline;
                }
            }
            break;
            // IconTypeDefault has no case of its own in this switch, so it lands here together
            // with every unlisted type, and all of them get the marker_default set. In the
            // four-argument getStatusImgId, by contrast, unknown types get car icons.
            default: {
                if (carStatus == 2) {
                    if (engineStatus == 1) {
                        ret = R.drawable.marker_default_engineidle;
                    } else {
                        // This id is the one deviceIconNeedRotateOnMap checks. A device of an
                        // unlisted type that is static with engineStatus not 1 is therefore drawn
                        // upright, while its other states here are rotated.
                        ret = R.drawable.marker_default_stop;
                    }
                } else if (carStatus == 3) {
                    ret = R.drawable.marker_default_run;
                } else if (carStatus == 5) {
                    ret = R.drawable.marker_default_over;
                } else {
                    // Any carStatus other than 2, 3 or 5 ends here, so a new status code shows as
                    // offline until a branch is added in every type.
                    ret = R.drawable.marker_default_offline;
                }
            }
            break;
        }
        // The result depends only on the four arguments, so repeated calls with the same values
        // give the same drawable id.
        return ret;
    }
}
