#!/usr/bin/env bash
# Run by pom.xml in generate-sources, from the project root. Unpacks the AARs that
# maven-dependency-plugin copied to target/aar/{main,test}: their jars into target/classes
# (test-only ones into target/test-classes); then aapt makes R (app and libraries) and
# target/resources.ap_ from the app's manifest and res plus the libraries' res.
set -euo pipefail
t=target
rm -rf $t/aars
mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for f in $t/aar/test/*.aar; do
    name=$(basename "$f" .aar)
    d=$t/aars/$name
    out=$t/test-classes; [ -e $t/aar/main/$name.aar ] && out=$t/classes
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    rm -f $out/META-INF/MANIFEST.MF
    if [ $out = $t/classes ] && [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
        # aapt v1 does not know <id name=".."/>
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"/<item type="id" name="\1"/g' -e 's#</id>#</item>#g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
