// Stands in for Jake Wharton's retrofit2-rxjava2-adapter HttpException (not served here): Square's adapter-rxjava2 throws retrofit2.HttpException.
package com.jakewharton.retrofit2.adapter.rxjava2

typealias HttpException = retrofit2.HttpException
