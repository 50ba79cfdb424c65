/*
 * Holds a single nullable mobile string and nothing else.
 */
package com.zenrimex.cyvabex.authentication.bean

class CertificationStatusBody(val mobile: String?)
