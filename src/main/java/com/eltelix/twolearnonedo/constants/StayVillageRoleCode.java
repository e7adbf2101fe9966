/*
 * Maps village-stay role names to string codes "1" to "9", from member up to area leader. Because
 * the codes are strings, compare them with equals, not with ==.
 */
package com.eltelix.twolearnonedo.constants;

public class StayVillageRoleCode {
    /** 成员 */
    public  static  final  String CREW="1";
    /** 组长 */
    public  static  final  String TEAM_LEADER="2";
    /** 前工长 */
    public  static  final  String TL_FE_CAPTAIN="3";
    /** 付工长 */
    public  static  final  String TL_FU_CAPTAIN="4";
    /** 工长 */
    public  static  final  String CAPTAIN="5";
    /** 村委 */
    public  static  final  String VILLAGE="6";
    /** 镇级 */
    public  static  final  String COUNTRY="7";
    /** 市级 */
    public  static  final  String CITY="8";
    /** 区域负责人 */
    public  static  final  String AREA_LEADER="9";
}
