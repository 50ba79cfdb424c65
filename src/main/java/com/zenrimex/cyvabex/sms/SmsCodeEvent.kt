package com.zenrimex.cyvabex.sms

/**
 * Posted on RxBus when a verification code arrives by SMS for a phone number; codeType is the type
 * of the request that asked for it (1: SMS).
 */
class SmsCodeEvent(val phoneNumber: String, val codeType: Int, val code: String)
