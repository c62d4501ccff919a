#!/usr/bin/env bash
# Pasa todas las pruebas: arranca el servidor de sustitución de stubs/ (HTTPS en 127.0.0.1:443),
# espera a que escuche, lanza "mvn test" y lo para al terminar.
cd "$(dirname "$0")" || exit 2
java stubs/Servidor.java &
servidor=$!
trap 'kill $servidor 2>/dev/null' EXIT
for _ in $(seq 60); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    sleep 1
done
mvn -B test "$@"
