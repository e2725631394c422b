package android.content.res;
parcelable Configuration;
