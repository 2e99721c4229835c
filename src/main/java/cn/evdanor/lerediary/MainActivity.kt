package cn.evdanor.lerediary

import androidx.appcompat.app.AppCompatActivity

/**
 * 首页
 */
class MainActivity : AppCompatActivity()
