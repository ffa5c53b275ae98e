/* Stand-in for the native library libencrypt.so (not available): E4AHelper's RSA natives. The
 * server encrypts what the app reads through CryptoUtils.decrypt (the pay configuration, an SDK
 * order's data) with the public half of a key pair made for these stand-ins (not the maker's);
 * the backend stand-in (stubs/java/backend/Shop) holds that half. decodeByRSA decrypts with the
 * private half below, PKCS#1 v1.5, block by block, handing on to the JDK's javax.crypto. No job
 * encrypts (CryptoUtils.encrypt has no caller), so encodeByRSAPubKey gives no text. */
#include <jni.h>
#include <stdarg.h>

/* The private key, PKCS#8 DER in Base64 (RSA, 2048 bits: 256-byte blocks). */
static const char PRIVATE_KEY[] =
        "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCgsr87j+b3IzH+4JlbcuYgHgwr"
        "RMgK8KUMEyb71eOCsm35Tj7PDAWXhGsR/7+q2Mc7sEmIfSscDsJTL1RVffur74jgiZ8poxcFgTUs"
        "+9IoQ6U8m6kO/sGu0YboPO3gqp49+aaFKwXm+rD9VcMwB4+WT4Qwej192lHYPQi82BNLrd7/GSW4"
        "xz6YQWei6RCyQX4immdjcJmmztjIQOZGFXaHoZf7T1ZAqASIZHHY30OrmAHLyXJ1fFI/DOEHtosE"
        "s2k3nbitBjnmNN9knODOI59DGJAuj6P2Aab5HZqNWR0i8jkXzpqWw54tZJ2D2lUyZmx9u5PTBHv8"
        "Jmk2satC1DC3AgMBAAECggEAJTJ69YyPx/ELp5XRqctk3VZXNsTLEU02xx6/zVdrPFuU/TpRa5e6"
        "y6HJLvdmJGPdakGaI8/lZK896Adym/93fAsMQf1ZLEgmEg4ggvMfaFaQLwFRFrl9l7vEYImJ/pE/"
        "49Sf6P9WdGrfASUS81EsuXxaeuYwyar5evZVyXCytreAgnWCwImHpHgxgOHcI5rha/TfFhIGTiOf"
        "2R78xM7bYX/vBvcCt4MSOQ/c9YlgOw95dcOeCyOvjA+NGFvcn/292KJSmLLZtdNnQfommXBlCuCk"
        "m7O5IH3nnjIEt93TasrYSKdDY003jocgahofyP0DctBn52lYZ76DdBeoA+gTMQKBgQDUIMcWuZCn"
        "Rm0viHLW/N1/SICPth/UItXVSzvS9EPbuzd+QO0e0D4/vuLBaJ9VOlR4nI3g7X2G2rVK0x0dYV3Z"
        "my2SzHad7HF94jCkt0uGJLL99f1DgoOZRP2Be7r8/JtEicXw+w/K8MZ+97htOBNQGmtXwxrKZII5"
        "xwrd+BL2cwKBgQDB7v48HvfPwEOy1kMcBFELQhUQ5wtfnnfiGKF6iHe5Gchs11daqokgsDnMsrMP"
        "NQYIeMHvCsAkMdUWKAcitrN1YV8MnUVrBok1vr7Y1cF6GN3vb1gB8fkbcEI0YAugFrVn2ymAWuyl"
        "pMt/j25R5yQFaBMiLaj2dZriNDs8eX+HrQKBgFLMvIldQ15XuhS8sP7D0v104mG2GDRoqIjKBf7w"
        "w3AIYr/QPf4yEKo3KzGNUewliYVOrn6mlMHHqs4bG5k1QTnIPYC4eHBqM16MpKoWtc8VkhxZIVNx"
        "pUZ1THJ3RmSrgTu+f1nx1ZdEZmZ28TEIm1lABrhJ+rIXi1FcJRzBUT2LAoGASUM1/BRe3bbuXEMh"
        "OxZOX4hpWOdPnqHI/Dr91cJ0KBMbajK3p2LBRv4L986SYm5PhyfHa7yN9Z51t1cLywtmJDPSqntH"
        "XDUt5IXYpyWpX6zBOtC/WIzG5Jy2Bf86pRGvGjrrJLg0qiblUZ0nuf0t2HUGtWS2bdTj3AyLTD9B"
        "9EkCgYEAp7l7z8BsVVrVdYJLVRRZcka1Ld+RA0xGu4FasobhNzQBdRWTNYo2mAQOMuSmLICjzWAj"
        "XkQH5xg5Zn2veFnFezkUFGHHUg3GX5sU2LlE8FNRZxEINZS2qNJp8tSr57h3Yl9jqUa6kyO7z/0Z"
        "Dxnxj8lXLA5g3cs0cNvfGK1dLXs=";
#define BLOCK 256

JNIEXPORT jbyteArray JNICALL Java_com_e4a_runtime_android_E4AHelper_encodeByRSAPubKey(JNIEnv *env,
        jclass self, jobject context, jbyteArray data)
{
    return (*env)->NewByteArray(env, 0);
}

/* cls.name(sig) on obj (or static on cls when obj is NULL), returning an object. */
static jobject call(JNIEnv *env, jobject obj, const char *cls, const char *name, const char *sig, ...)
{
    va_list args;
    jobject result;
    jclass c = (*env)->FindClass(env, cls);
    va_start(args, sig);
    result = obj ? (*env)->CallObjectMethodV(env, obj, (*env)->GetMethodID(env, c, name, sig), args)
            : (*env)->CallStaticObjectMethodV(env, c, (*env)->GetStaticMethodID(env, c, name, sig), args);
    va_end(args);
    return result;
}

/* Any failure leaves its Java exception pending, which CryptoUtils.decrypt catches. */
JNIEXPORT jbyteArray JNICALL Java_com_e4a_runtime_android_E4AHelper_decodeByRSA(JNIEnv *env,
        jclass self, jbyteArray data)
{
    jobject decoder, der, spec, factory, key, cipher, out;
    jclass specClass, outClass;
    jint length, offset;

    decoder = call(env, NULL, "java/util/Base64", "getDecoder", "()Ljava/util/Base64$Decoder;");
    der = call(env, decoder, "java/util/Base64$Decoder", "decode", "(Ljava/lang/String;)[B",
            (*env)->NewStringUTF(env, PRIVATE_KEY));
    specClass = (*env)->FindClass(env, "java/security/spec/PKCS8EncodedKeySpec");
    spec = (*env)->NewObject(env, specClass, (*env)->GetMethodID(env, specClass, "<init>", "([B)V"), der);
    factory = call(env, NULL, "java/security/KeyFactory", "getInstance",
            "(Ljava/lang/String;)Ljava/security/KeyFactory;", (*env)->NewStringUTF(env, "RSA"));
    key = call(env, factory, "java/security/KeyFactory", "generatePrivate",
            "(Ljava/security/spec/KeySpec;)Ljava/security/PrivateKey;", spec);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    cipher = call(env, NULL, "javax/crypto/Cipher", "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;",
            (*env)->NewStringUTF(env, "RSA/ECB/PKCS1Padding"));
    (*env)->CallVoidMethod(env, cipher, (*env)->GetMethodID(env, (*env)->FindClass(env, "javax/crypto/Cipher"),
            "init", "(ILjava/security/Key;)V"), 2 /* Cipher.DECRYPT_MODE */, key);
    outClass = (*env)->FindClass(env, "java/io/ByteArrayOutputStream");
    out = (*env)->NewObject(env, outClass, (*env)->GetMethodID(env, outClass, "<init>", "()V"));
    length = (*env)->GetArrayLength(env, data);
    for (offset = 0; offset < length && !(*env)->ExceptionCheck(env); offset += BLOCK) {
        jobject plain = call(env, cipher, "javax/crypto/Cipher", "doFinal", "([BII)[B", data, offset,
                length - offset < BLOCK ? length - offset : BLOCK);
        if (!(*env)->ExceptionCheck(env)) {
            (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, outClass, "write", "([B)V"), plain);
        }
    }
    return (*env)->ExceptionCheck(env) ? NULL : call(env, out, "java/io/ByteArrayOutputStream", "toByteArray", "()[B");
}
