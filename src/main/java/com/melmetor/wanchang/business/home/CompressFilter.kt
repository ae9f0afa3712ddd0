package com.melmetor.wanchang.business.home

/** The company screens' Luban filter: empty paths and GIFs are not compressed. */
typealias CompressFilter = com.melmetor.wanchang.business.company.UploadImgPredicate
