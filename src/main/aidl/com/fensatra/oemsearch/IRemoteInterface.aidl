package com.fensatra.oemsearch;

interface IRemoteInterface {
    int getAddress();
}
