package com.melmetor.wanchang.business.message

typealias LubanImagePredicate = ImageCompressPredicate
