/*
 * Stand-in for the native packet loop (libtrendvpn) behind the jni_* methods of
 * dns.hosts.localvpn.core.NewTrendVpnService. It forwards no packets: it only keeps the tunnel
 * descriptor it is handed and reports a usual MTU.
 */
#include <jni.h>

static jint tunnel_fd = -1;

JNIEXPORT void JNICALL
Java_dns_hosts_localvpn_core_NewTrendVpnService_jni_1init(JNIEnv *env, jobject instance, jint sdk) {
}

JNIEXPORT jint JNICALL
Java_dns_hosts_localvpn_core_NewTrendVpnService_jni_1get_1mtu(JNIEnv *env, jobject instance) {
    return 1500;
}

JNIEXPORT void JNICALL
Java_dns_hosts_localvpn_core_NewTrendVpnService_jni_1start(JNIEnv *env, jobject instance, jint fd,
                                                           jboolean fwd53, jint rcode, jint loglevel) {
    tunnel_fd = fd;
}

JNIEXPORT void JNICALL
Java_dns_hosts_localvpn_core_NewTrendVpnService_jni_1stop(JNIEnv *env, jobject instance, jint fd,
                                                          jboolean clr) {
    tunnel_fd = -1;
}

JNIEXPORT void JNICALL
Java_dns_hosts_localvpn_core_NewTrendVpnService_jni_1done(JNIEnv *env, jobject instance) {
    tunnel_fd = -1;
}
