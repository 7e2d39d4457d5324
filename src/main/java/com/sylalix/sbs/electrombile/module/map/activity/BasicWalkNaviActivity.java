package com.sylalix.sbs.electrombile.module.map.activity;

/**
 * 基础步行导航
 */
public class BasicWalkNaviActivity extends BaseNaviActivity {

}
