package com.fenbemex.activities;

public class PlayerActivity extends BaseActivity {
}
