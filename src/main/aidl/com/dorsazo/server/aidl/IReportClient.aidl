package com.dorsazo.server.aidl;

interface IReportClient {
}
