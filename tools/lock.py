#!/usr/bin/env python3
"""Resolves the Android dependency graph once and writes it, flat and ordered, into pom.xml.

Plain Maven can't resolve these graphs (POMs that don't mark AARs, exact ranges that conflict), so this
script does it: Maven downloads the POMs (round by round, as pom-type dependencies), the highest version
wins, and the "same version for a whole group" constraints in the POMs' dependencyManagement are applied.
The result goes between the LOCK markers in pom.xml, each entry with its type, scope and a *:* exclusion.
Run it only when the roots below change: python3 tools/lock.py
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

M2 = os.path.expanduser("~/.m2/repository")
ROOTS = {  # group:artifact -> (version, scope)
    "androidx.appcompat:appcompat": ("1.7.0", "compile"),
    "com.google.android.material:material": ("1.12.0", "compile"),
    "androidx.fragment:fragment": ("1.8.5", "compile"),
    "androidx.recyclerview:recyclerview": ("1.3.2", "compile"),
    "androidx.constraintlayout:constraintlayout": ("2.1.4", "compile"),
    "androidx.viewpager:viewpager": ("1.0.0", "compile"),
    "androidx.viewpager2:viewpager2": ("1.1.0", "compile"),
    "androidx.swiperefreshlayout:swiperefreshlayout": ("1.1.0", "compile"),
    "androidx.preference:preference": ("1.2.1", "compile"),
    "androidx.work:work-runtime": ("2.9.1", "compile"),
    "androidx.lifecycle:lifecycle-livedata": ("2.6.2", "compile"),
    "androidx.lifecycle:lifecycle-viewmodel": ("2.6.2", "compile"),
    "androidx.lifecycle:lifecycle-extensions": ("2.2.0", "compile"),
    "androidx.room:room-runtime": ("2.6.1", "compile"),
    "androidx.databinding:viewbinding": ("8.7.0", "compile"),
    "com.android.volley:volley": ("1.2.1", "compile"),
    "com.github.bumptech.glide:glide": ("4.16.0", "compile"),
    "io.github.chaosleung:pinview": ("1.4.4", "compile"),
    "com.squareup.okhttp3:okhttp": ("4.12.0", "compile"),
    "com.squareup.okhttp3:mockwebserver": ("4.12.0", "compile"),
    "com.squareup.retrofit2:retrofit": ("2.11.0", "compile"),
    "com.google.code.gson:gson": ("2.11.0", "compile"),
    "org.jsoup:jsoup": ("1.17.2", "compile"),
    "com.google.firebase:firebase-messaging": ("24.0.1", "compile"),
    "com.google.firebase:firebase-perf": ("22.0.5", "compile"),
    "com.devbrackets.android:exomedia": ("5.0.0", "compile"),
    "org.jetbrains.kotlin:kotlin-stdlib": ("2.1.0", "compile"),
    "org.jetbrains.kotlinx:kotlinx-coroutines-core-jvm": ("1.8.1", "compile"),
    "org.jetbrains.kotlinx:kotlinx-serialization-json-jvm": ("1.8.0", "compile"),
    "com.microsoft.identity:common": ("3.4.3", "compile"),
    "junit:junit": ("4.13.2", "compile"),  # mockwebserver's MockWebServer extends a JUnit rule
    "androidx.work:work-testing": ("2.9.1", "test"),
    "androidx.compose.ui:ui": ("1.2.1", "test"),  # the newest served version with the internals ComposeUtils reads
    "androidx.test:core": ("1.6.1", "test"),
    "androidx.test:monitor": ("1.8.0", "test"),
    "androidx.test.ext:junit": ("1.2.1", "test"),
}
FORCED = {  # not served at the version asked for: use a served one
    "androidx.media3:media3-exoplayer": "1.8.0", "androidx.media3:media3-exoplayer-dash": "1.8.0",
    "androidx.media3:media3-exoplayer-hls": "1.8.0", "androidx.media3:media3-exoplayer-smoothstreaming": "1.8.0",
}
NO_DEPS = {"com.microsoft.identity:common"}  # only its ObjectMapper (Gson) is used; some of its deps aren't served
SKIP_PREFIX = ("com.android.tools.lint:", )
NS = "{http://maven.apache.org/POM/4.0.0}"

def vkey(v):
    base, _, qual = v.partition("-")
    nums = [int(p) if p.isdigit() else -1 for p in base.split(".")]
    return (nums, 0 if qual and not qual.endswith("android") else 1, qual)

def clean(v):
    v = v.strip()
    m = re.match(r"^[\[(]([^,\])]*)", v)
    return m.group(1).strip() if m else v

def pom_path(ga, v):
    g, a = ga.split(":")
    return os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.pom")

def fetch(gavs):
    gavs = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not gavs:
        return
    deps = "".join(f"<dependency><groupId>{ga.split(':')[0]}</groupId><artifactId>{ga.split(':')[1]}</artifactId>"
                   f"<version>{v}</version><type>pom</type><exclusions><exclusion><groupId>*</groupId>"
                   f"<artifactId>*</artifactId></exclusion></exclusions></dependency>" for ga, v in gavs)
    d = tempfile.mkdtemp()
    open(os.path.join(d, "pom.xml"), "w").write(
        f"<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion><groupId>x</groupId>"
        f"<artifactId>lock</artifactId><version>1</version><dependencies>{deps}</dependencies></project>")
    r = subprocess.run(["mvn", "-B", "-q", "-f", os.path.join(d, "pom.xml"), "dependency:resolve"], capture_output=True, text=True)
    if r.returncode and len(gavs) > 1:
        fetch(gavs[:len(gavs) // 2]); fetch(gavs[len(gavs) // 2:])
    elif r.returncode:
        print("not served:", gavs[0], file=sys.stderr)

def props_of(root, parent_props):
    p = dict(parent_props)
    for e in root.findall(f"{NS}properties/*"):
        p[e.tag.replace(NS, "")] = (e.text or "").strip()
    e = root.find(f"{NS}version")
    if e is not None:
        p["project.version"] = e.text.strip()
    return p

def subst(s, props):
    return re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s or "")

INFO = {}
def info(ga, v):
    if (ga, v) in INFO:
        return INFO[(ga, v)]
    path = pom_path(ga, v)
    if not os.path.exists(path):
        fetch([(ga, v)])
        if not os.path.exists(path):
            sys.exit(f"no POM for {ga}:{v}")
    root = ET.parse(path).getroot()
    props, managed = {}, {}
    par = root.find(f"{NS}parent")
    if par is not None:
        pga = par.find(f"{NS}groupId").text.strip() + ":" + par.find(f"{NS}artifactId").text.strip()
        pi = info(pga, par.find(f"{NS}version").text.strip())
        props, managed = dict(pi["props"]), dict(pi["managed"])
    props = props_of(root, props)
    for d in root.findall(f"{NS}dependencyManagement/{NS}dependencies/{NS}dependency"):
        dga = subst(d.findtext(f"{NS}groupId"), props) + ":" + subst(d.findtext(f"{NS}artifactId"), props)
        dv = subst(d.findtext(f"{NS}version"), props)
        if (d.findtext(f"{NS}scope") or "") != "import" and dv:
            managed[dga] = clean(dv)
    deps = []
    for d in root.findall(f"{NS}dependencies/{NS}dependency"):
        scope = (d.findtext(f"{NS}scope") or "compile").strip()
        if scope not in ("compile", "runtime") or (d.findtext(f"{NS}optional") or "").strip() == "true":
            continue
        dga = subst(d.findtext(f"{NS}groupId"), props) + ":" + subst(d.findtext(f"{NS}artifactId"), props)
        dv = subst(d.findtext(f"{NS}version"), props) or managed.get(dga, "")
        deps.append((dga, clean(dv)))
    packaging = (root.findtext(f"{NS}packaging") or "jar").strip()
    INFO[(ga, v)] = r = {"props": props, "managed": managed, "deps": deps, "packaging": packaging,
                         "own_managed": {k: v2 for k, v2 in managed.items() if k.split(":")[0] == ga.split(":")[0]}}
    return r

def resolve():
    chosen = {ga: v for ga, (v, _) in ROOTS.items()}
    scope = {ga: s for ga, (_, s) in ROOTS.items()}
    while True:
        changed = False
        fetch([(ga, v) for ga, v in chosen.items()])
        for ga, v in list(chosen.items()):
            i = info(ga, v)
            if ga in NO_DEPS:
                continue
            for dga, dv in i["deps"] + [(k, mv) for k, mv in i["own_managed"].items() if k in chosen]:
                managed_only = (dga, dv) not in i["deps"]
                if dga.startswith(SKIP_PREFIX) or not dv:
                    continue
                dv = FORCED.get(dga, dv)
                if dga not in chosen or vkey(dv) > vkey(chosen[dga]):
                    if dga in FORCED and dga in chosen:
                        continue
                    chosen[dga] = dv
                    changed = True
                if managed_only:
                    continue
                if scope.get(ga) == "compile" and scope.get(dga) != "compile":
                    scope[dga] = "compile"; changed = True
                elif dga not in scope:
                    scope[dga] = scope[ga]; changed = True
        if not changed:
            return chosen, scope

def main():
    chosen, scope = resolve()
    out = []
    for ga in sorted(chosen, key=lambda k: (scope[k] != "compile", k)):
        i = info(ga, chosen[ga])
        if i["packaging"] == "pom":
            continue
        t = "aar" if i["packaging"] == "aar" else "jar"
        g, a = ga.split(":")
        out.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{chosen[ga]}</version>"
                   f"<type>{t}</type><scope>{scope[ga]}</scope><exclusions><exclusion><groupId>*</groupId>"
                   f"<artifactId>*</artifactId></exclusion></exclusions></dependency>")
    pom = open("pom.xml").read()
    pom = re.sub(r"(<!-- LOCK START -->\n).*?(\s*<!-- LOCK END -->)", lambda m: m.group(1) + "\n".join(out) + m.group(2), pom, flags=re.S)
    open("pom.xml", "w").write(pom)
    print(f"{len(out)} dependencies locked")

if __name__ == "__main__":
    main()
